/*
 * Builds the list of selectable rows for one platform's Android launch targets, merging installed
 * apps and pinned shortcuts into a single sorted list. Each call takes one snapshot of installed
 * apps and pinned shortcuts, narrows the shortcuts with filterSupportedShortcuts, then gives every
 * row a default enabled state chosen by the launch-target mode. Per-platform overrides replace
 * that default when present. Rows end up enabled first, then alphabetical.
 */
package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.data.models.InstalledApp
import com.obnelia.launcher.data.models.LauncherShortcutItem
import com.obnelia.launcher.data.repository.AndroidAppOverrideRepository
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.utils.LauncherShortcutPlatformResolver
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class GetAndroidAppSelectionStateUseCase @Inject constructor(
    private val getInstalledAppsUseCase: GetInstalledAppsUseCase,
    private val getPinnedShortcutsUseCase: GetPinnedShortcutsUseCase,
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val androidAppOverrideRepository: AndroidAppOverrideRepository
) {
    private companion object {
        private const val TAG = "AndroidSelectionState"
    }

    /**
     * Runs entirely on the IO dispatcher. Apps and shortcuts are combined with one overrides map,
     * so an app's package name and a shortcut's pinKey share a key space.
     */
    suspend operator fun invoke(
        platformId: String,
        includeApps: Boolean = true,
        allowedShortcutSourcePackages: Set<String> = emptySet(),
        platformInternalName: String = "",
        mode: PlatformAndroidLaunchTargetMode = PlatformAndroidLaunchTargetMode.AndroidPlatform
    ): List<AndroidAppSelectionState> = withContext(Dispatchers.IO) {
        platformJsonRepository.initialize()
        // first() takes only the current emission, so the result is a one-time snapshot and is not
        // refreshed when the app list later changes.
        val apps = getInstalledAppsUseCase().first()
        val pinnedResult = getPinnedShortcutsUseCase().first()
        val shortcuts = filterSupportedShortcuts(
            mode = mode,
            platformInternalName = platformInternalName,
            shortcuts = pinnedResult.shortcuts,
            apps = apps,
            allowedShortcutSourcePackages = allowedShortcutSourcePackages
        )
        val overrides = androidAppOverrideRepository.getOverridesMap(platformId)
        logDebug(
            "invoke platform=$platformId includeApps=$includeApps apps=${apps.size} " +
                "shortcuts=${shortcuts.size} overrides=${overrides.size}"
        )

        // App rows are omitted when includeApps is false or in PlatformShortcutsOnly mode; only
        // shortcut rows remain then.
        val appRows = if (includeApps && mode != PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly) {
            apps.map { app ->
                val packageName = app.packageName
                // Only AndroidPlatform mode auto-enables apps, and only games that the emulator
                // repository does not exclude; Manual starts every app disabled.
                val defaultEnabled = when (mode) {
                    PlatformAndroidLaunchTargetMode.AndroidPlatform ->
                        app.isGame && !emulatorRepository.shouldExcludeFromGames(packageName)
                    PlatformAndroidLaunchTargetMode.Manual,
                    PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly -> false
                }
                // A present override key always wins, even when its value is false. isAutoDetected
                // keeps the mode default, so a caller can tell whether the user changed it.
                AndroidAppSelectionState(
                    selectionKey = packageName,
                    packageName = packageName,
                    appName = app.appName,
                    icon = app.icon,
                    isEnabled = if (overrides.containsKey(packageName)) overrides[packageName] == true else defaultEnabled,
                    isAutoDetected = defaultEnabled,
                    isShortcut = false
                )
            }
        } else {
            emptyList()
        }

        val shortcutRows = shortcuts.map { shortcut ->
            val pinKey = shortcut.pinKey
            // Shortcuts are never auto-enabled in AndroidPlatform mode. Manual and
            // PlatformShortcutsOnly ask the resolver, based on the platform name and the
            // shortcut's source package.
            val defaultEnabled = when (mode) {
                PlatformAndroidLaunchTargetMode.AndroidPlatform -> false
                PlatformAndroidLaunchTargetMode.Manual ->
                    LauncherShortcutPlatformResolver.shouldAutoIncludeShortcutByDefault(
                        platformInternalName = platformInternalName,
                        sourcePackage = shortcut.packageName
                    )
                PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly ->
                    LauncherShortcutPlatformResolver.shouldAutoIncludeShortcutByDefault(
                        platformInternalName = platformInternalName,
                        sourcePackage = shortcut.packageName
                    )
            }
            AndroidAppSelectionState(
                selectionKey = pinKey,
                packageName = shortcut.packageName,
                appName = shortcut.label,
                icon = shortcut.icon,
                isEnabled = if (overrides.containsKey(pinKey)) overrides[pinKey] == true else defaultEnabled,
                isAutoDetected = defaultEnabled,
                isShortcut = true
            )
        }

        // Enabled rows sort before disabled ones, then by lowercase name. For example, enabled
        // "zeta" comes before disabled "Alpha", and "alpha" sorts next to "Alpha".
        val result = (appRows + shortcutRows)
            .sortedWith(compareByDescending<AndroidAppSelectionState> { it.isEnabled }.thenBy { it.appName.lowercase() })
        logDebug(
            "invoke result platform=$platformId total=${result.size} " +
                "enabled=${result.count { it.isEnabled }} shortcutRows=${result.count { it.isShortcut }}"
        )
        result
    }

    /**
     * Decides which pinned shortcuts become rows. Every branch returns them sorted by lowercase
     * label.
     */
    private fun filterSupportedShortcuts(
        mode: PlatformAndroidLaunchTargetMode,
        platformInternalName: String,
        shortcuts: List<LauncherShortcutItem>,
        apps: List<InstalledApp>,
        allowedShortcutSourcePackages: Set<String>
    ): List<LauncherShortcutItem> {
        // Manual mode keeps every pinned shortcut, unfiltered.
        if (mode == PlatformAndroidLaunchTargetMode.Manual) {
            return shortcuts.sortedBy { it.label.lowercase() }
        }
        // An explicit caller-supplied package set takes precedence. Only PlatformShortcutsOnly
        // falls back to the resolver's packages for the platform; AndroidPlatform with no explicit
        // set uses the heuristic below.
        val allowedPackages = when {
            allowedShortcutSourcePackages.isNotEmpty() -> allowedShortcutSourcePackages
            mode == PlatformAndroidLaunchTargetMode.PlatformShortcutsOnly -> {
                LauncherShortcutPlatformResolver.supportedSourcePackagesForPlatform(platformInternalName)
            }
            else -> emptySet()
        }
        if (allowedPackages.isNotEmpty()) {
            // Matching ignores case, so an allowed "Com.Example" keeps shortcuts whose source
            // package is "com.example".
            val allowedLower = allowedPackages.map { it.lowercase() }.toSet()
            return shortcuts
                .filter { allowedLower.contains(it.packageName.lowercase()) }
                .sortedBy { it.label.lowercase() }
        }

        val appsByPackage = apps.associateBy { it.packageName }
        // Heuristic filter: keep shortcuts from emulator packages, or from installed apps that are
        // games and not excluded. A shortcut whose package is not installed is dropped unless it
        // is an emulator.
        val supportedShortcuts = shortcuts.filter { shortcut ->
            val packageName = shortcut.packageName
            when {
                emulatorRepository.isEmulator(packageName) -> true
                else -> {
                    val app = appsByPackage[packageName]
                    app != null && app.isGame && !emulatorRepository.shouldExcludeFromGames(packageName)
                }
            }
        }.sortedBy { it.label.lowercase() }

        // If the heuristic leaves nothing, all shortcuts are returned instead, so this filter
        // never empties a non-empty shortcut list.
        if (supportedShortcuts.isNotEmpty()) {
            return supportedShortcuts
        }

        logDebug(
            "filterSupportedShortcuts fallback to raw shortcuts count=${shortcuts.size}"
        )
        return shortcuts.sortedBy { it.label.lowercase() }
    }

    private fun logDebug(message: String) {}
}
