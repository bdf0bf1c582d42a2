package com.obnelia.launcher.domain.theme

/**
 * The theme components the launcher resolves, plus the overlay pack component ([OVERLAYS]).
 *
 * [BACKGROUNDS], [LOGOS], and [ICONS] are "appearance" components (see
 * [ComponentResolutionInput]). [OVERLAYS] is resolved separately through
 * [OverlayResolutionInput].
 */
enum class ThemeComponentType {
    BACKGROUNDS,
    LOGOS,
    ICONS,
    OVERLAYS,
    ;

    /** True for the appearance component types. */
    val isAppearance: Boolean get() = this in APPEARANCE_TYPES

    /**
     * OVERLAYS is left out, so assembleAll never builds a ComponentResolutionInput for it; setOf
     * iterates in this listed order.
     */
    companion object {
        /** The appearance component types. */
        val APPEARANCE_TYPES: Set<ThemeComponentType> = setOf(BACKGROUNDS, LOGOS, ICONS)
    }
}
