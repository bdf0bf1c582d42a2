package com.obnelia.launcher.domain.theme

/**
 * Input for resolving which asset a themeable component uses: a manual override,
 * the selected theme's per-platform asset, or the selected theme's global asset.
 */
data class ComponentResolutionInput(
    val selectedThemeId: String?,
    /** Whether the manual override is active. */
    val overrideActive: Boolean,
    /** The selected theme's per-platform asset id. */
    val themePerPlatformAsset: String?,
    /** The selected theme's global asset id. */
    val themeGlobalAsset: String?,
    /** Manual per-platform override asset id. */
    val manualAsset: String?,
)
