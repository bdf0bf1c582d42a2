package com.obnelia.launcher.ui.designsystem.style

/**
 * Single authority for "what kind of chrome do we draw on top of this background?".
 */
data class ChromeAppearancePolicy(
    /** true = sample live background luminance to pick light vs dark chrome. */
    val adaptToBackground: Boolean = true,
    /** Used only when adaptToBackground is false: dark scheme -> dark chrome. */
    val darkTheme: Boolean = true,
) {
    /**
     * true  = the chrome should render in its light (dark-on-light) palette.
     * false = the chrome should render in its dark (light-on-dark) palette.
     *
     * Uses a neutral 0.5 threshold on luminance: backgrounds at or above it resolve
     * to the light palette.
     */
    fun usesLightPalette(
        luminance: Float,
        surfaceMode: StyleSurfaceMode,
    ): Boolean {
        // ForceDark overrides both adaptToBackground and darkTheme, so luminance is ignored and
        // the dark palette is always chosen.
        if (surfaceMode == StyleSurfaceMode.ForceDark) return false
        // Luminance exactly 0.5 resolves to light. darkTheme is read only when adaptation is off.
        return if (adaptToBackground) luminance >= 0.5f else !darkTheme
    }
}
