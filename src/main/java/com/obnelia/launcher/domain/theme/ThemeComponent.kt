package com.obnelia.launcher.domain.theme

/**
 * A theme component: one optional global fallback image plus optional per-system overrides,
 * looked up through [assetFor].
 *
 * Pure Kotlin, no I/O.
 */
data class ThemeComponent(
    val global: String?,
    val platforms: Map<String, String>
) {
    /** The path for [platformInternalName] (matched lowercased), or null when the system is not overridden. */
    fun assetFor(platformInternalName: String): String? =
        platforms[platformInternalName.lowercase()]
}
