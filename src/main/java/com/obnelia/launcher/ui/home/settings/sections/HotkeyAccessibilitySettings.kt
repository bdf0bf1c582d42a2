/*
 * Opens the system accessibility screen for the launcher's hotkey service and reports whether that
 * service is enabled. The check first asks AccessibilityManager for its enabled services. If that
 * finds no match, it parses the colon-separated Settings.Secure list instead. Both paths compare
 * components with the same matcher, which expands a leading-dot class name with the package name,
 * so the short and full forms of one class compare equal.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.accessibility.AccessibilityManager

import com.obnelia.launcher.input.HotkeyAccessibilityService

/**
 * Tries the per-service details screen first. If startActivity throws, it falls back to the
 * general accessibility list. An exception from the fallback is not caught and reaches the caller.
 */
internal fun openHotkeyAccessibilitySettings(context: Context) {
    val expectedComponent = ComponentName(context, HotkeyAccessibilityService::class.java)
    val detailsIntent = Intent(ACTION_ACCESSIBILITY_DETAILS_SETTINGS).apply {
        putExtra(
            EXTRA_ACCESSIBILITY_SERVICE_COMPONENT_NAME,
            expectedComponent.flattenToString()
        )
        // NEW_TASK is required here because the given context need not be an Activity.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    val listIntent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).apply {
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }
    // runCatching treats any thrown exception as "not opened", not just a missing activity for the
    // action.
    val opened = runCatching { context.startActivity(detailsIntent) }.isSuccess
    if (!opened) {
        context.startActivity(listIntent)
    }
}

internal fun isHotkeyAccessibilityServiceEnabled(context: Context): Boolean {
    val expectedComponent = ComponentName(context, HotkeyAccessibilityService::class.java)
    val accessibilityManager = context.getSystemService(AccessibilityManager::class.java)
    val enabledServices = accessibilityManager
        ?.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)
    // A null manager or null service list makes this expression null, and the comparison with true
    // turns that into false, so the secure-setting check still runs.
    val serviceEnabledInAccessibilityManager = enabledServices?.any { info ->
        info.matchesExpectedComponent(expectedComponent)
    } == true
    if (serviceEnabledInAccessibilityManager) {
        return true
    }

    val enabledServicesSetting = Settings.Secure.getString(
        context.contentResolver,
        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
    )
    return isServiceEnabledInSecureSetting(enabledServicesSetting, expectedComponent)
}

/**
 * Example: "com.a/.Svc::com.b/com.b.Other" splits into three pieces. The blank middle piece is
 * dropped. The first piece parses to com.a/com.a.Svc and matches an expected
 * ComponentName("com.a", "com.a.Svc"). Pieces that fail to parse are skipped, not treated as
 * errors.
 */
internal fun isServiceEnabledInSecureSetting(
    enabledServices: String?,
    expectedComponent: ComponentName
): Boolean {
    if (enabledServices.isNullOrBlank()) return false

    return enabledServices
        .split(ACCESSIBILITY_SERVICE_SEPARATOR)
        .asSequence()
        .filter { it.isNotBlank() }
        .mapNotNull { flattenedComponent -> parseFlattenedComponent(flattenedComponent) }
        .any { component -> component.matches(expectedComponent) }
}

/**
 * The resolved service info is checked first. The service id string is parsed and compared only
 * when that info is absent or does not match.
 */
private fun AccessibilityServiceInfo.matchesExpectedComponent(
    expectedComponent: ComponentName
): Boolean {
    val serviceInfo = resolveInfo?.serviceInfo
    if (serviceInfo != null) {
        val resolvedComponent = ComponentName(serviceInfo.packageName, serviceInfo.name)
        if (resolvedComponent.matches(expectedComponent)) {
            return true
        }
    }
    return parseFlattenedComponent(id)?.matches(expectedComponent) == true
}

private fun ComponentName.matches(expectedComponent: ComponentName): Boolean {
    return packageName == expectedComponent.packageName &&
        normalizeClassName(this) == normalizeClassName(expectedComponent)
}

/**
 * Example: package "com.a" with class ".Svc" yields "com.a.Svc", and class "com.a.Svc" is returned
 * unchanged.
 */
private fun normalizeClassName(componentName: ComponentName): String {
    val className = componentName.className
    return if (className.startsWith(".")) {
        componentName.packageName + className
    } else {
        className
    }
}

private fun parseFlattenedComponent(flattened: String): ComponentName? {
    val separatorIndex = flattened.indexOf('/')
    // Returns null when there is no slash, when the slash is at index 0 (empty package), or when
    // it is the last character (empty class). For example, "com.a/" and "/.Svc" both return null.
    if (separatorIndex <= 0 || separatorIndex >= flattened.lastIndex) return null
    val packageName = flattened.substring(0, separatorIndex)
    val className = flattened.substring(separatorIndex + 1)
        .let { name -> if (name.startsWith(".")) packageName + name else name }
    return ComponentName(packageName, className)
}

private const val ACCESSIBILITY_SERVICE_SEPARATOR = ':'
private const val ACTION_ACCESSIBILITY_DETAILS_SETTINGS =
    "android.settings.ACCESSIBILITY_DETAILS_SETTINGS"
private const val EXTRA_ACCESSIBILITY_SERVICE_COMPONENT_NAME =
    "android.provider.extra.ACCESSIBILITY_SERVICE_COMPONENT_NAME"
