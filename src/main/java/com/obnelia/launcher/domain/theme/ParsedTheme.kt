package com.obnelia.launcher.domain.theme

data class ParsedTheme(
    val id: String,
    val name: String,
    val author: String,
    val version: Int,
    val schemaVersion: Int,
    val minAppVersion: String?,
    val contains: Set<ThemeComponentType>,
    val backgrounds: ThemeComponent?,
    val logos: ThemeComponent?,
    val icons: ThemeComponent?,
    val description: String? = null,
    val settingsPreset: ParsedSettingsPreset? = null,
    /** Parsed overlay block. Null when the manifest had no such block. */
    val overlays: ParsedOverlayComponent? = null,
    // ---- Attribution metadata ----
    val authorWebsite: String? = null,
    val donationUrl: String? = null,
    val credits: List<ThemeCredit> = emptyList(),
    val license: String? = null,
    val derivedFrom: List<String> = emptyList(),
    /** Canvas parsed from the manifest. Null when the manifest didn't declare one. */
    val canvas: ParsedCanvas? = null,
    /** Parsed wallpaper section. Null when the manifest didn't declare one. */
    val wallpaper: ParsedWallpaper? = null,
    /** Parsed font section. Null when the manifest didn't declare one. */
    val font: ParsedFont? = null,
) {
    /**
     * An exhaustive when, so adding a component type will not compile until it is mapped here.
     */
    fun component(type: ThemeComponentType): ThemeComponent? = when (type) {
        ThemeComponentType.BACKGROUNDS -> backgrounds
        ThemeComponentType.LOGOS -> logos
        ThemeComponentType.ICONS -> icons
        // Overlays have their own typed shape, so this always returns null for them; use
        // overlayComponent() instead.
        ThemeComponentType.OVERLAYS -> null
    }

    /** Resolve the typed overlay component (null when absent). */
    fun overlayComponent(): ParsedOverlayComponent? = overlays
}

/**
 * Any non-null block counts, even an empty preset or a wallpaper whose isEmpty is true.
 */
val ParsedTheme.hasSettingsContent: Boolean
    get() = settingsPreset != null || canvas != null || wallpaper != null || font != null
