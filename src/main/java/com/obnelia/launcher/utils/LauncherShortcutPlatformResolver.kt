/*
 * Decides which shortcut source packages a platform accepts and whether their shortcuts are
 * included by default; only the "windows" platform, matched case-insensitively, defers to
 * WindowsShortcutPlayerResolver, and every other platform gets an empty set and false.
 */
package com.obnelia.launcher.utils

/**
 * Platform-level launcher shortcut policy.
 */
object LauncherShortcutPlatformResolver {

    /**
     * Source package capability per platform.
     * Empty set means no source is supported for that platform.
     */
    fun supportedSourcePackagesForPlatform(platformInternalName: String): Set<String> {
        return when {
            platformInternalName.equals("windows", ignoreCase = true) -> {
                WindowsShortcutPlayerResolver.supportedSourcePackages()
            }
            else -> emptySet()
        }
    }

    fun isSupportedSourceForPlatform(
        platformInternalName: String,
        sourcePackage: String
    ): Boolean {
        val supported = supportedSourcePackagesForPlatform(platformInternalName)
        if (supported.isEmpty()) return false
        // The source is lowercased before lookup, so "Com.Example" matches only if the set holds
        // "com.example".
        return sourcePackage.lowercase() in supported
    }

    /**
     * Platform-specific default-on include policy.
     */
    fun shouldAutoIncludeShortcutByDefault(
        platformInternalName: String,
        sourcePackage: String
    ): Boolean {
        return when {
            platformInternalName.equals("windows", ignoreCase = true) -> {
                // On Windows, every supported source is auto-included and every unsupported one is
                // not.
                isSupportedSourceForPlatform(platformInternalName, sourcePackage)
            }
            else -> false
        }
    }
}
