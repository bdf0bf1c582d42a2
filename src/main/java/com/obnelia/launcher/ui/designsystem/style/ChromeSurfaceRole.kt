package com.obnelia.launcher.ui.designsystem.style

/**
 * Semantic role a chrome surface plays. The policy resolves *which tone* a role uses,
 * while individual surfaces still own their shape/glass/contrast.
 */
enum class ChromeSurfaceRole {
    /** Emphasized selection/toggle states. */
    Emphasized,

    /** Default HUD/chrome containers (cards, chips, overlays). */
    Chrome,

    /** Recessed/secondary chrome. */
    QuietChrome,

    /** Dark scrim/overlay panels. */
    Overlay,

    /** Settings toggle/row controls. */
    Toggle,

    /** Dense button hint pills. */
    ButtonHint,
}
