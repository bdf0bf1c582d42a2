package com.obnelia.launcher.domain.theme

/**
 * Who owns the appearance at a given moment.
 */
sealed interface AppearanceSource {
    /** The appearance was set manually. */
    data object Manual : AppearanceSource

    /** A downloaded theme bundle is the active appearance source. */
    data class Theme(val themeId: String) : AppearanceSource

    /** A built-in preset is the active appearance source. */
    data class Builtin(val presetId: String) : AppearanceSource

    /** Nothing owns the appearance. */
    data object None : AppearanceSource
}
