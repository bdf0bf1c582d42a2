package com.obnelia.launcher.ui.designsystem.style

import com.obnelia.launcher.ui.overlay.ChipRole

/**
 * Map a [ChromeSurfaceRole] to the matching classic [ChipRole]. Shared so any role-driven
 * surface resolves to the same tone.
 */
fun ChromeSurfaceRole.toChipRole(): ChipRole =
    when (this) {
        // There is no else branch, so a new ChromeSurfaceRole fails to compile until it is mapped
        // here.
        ChromeSurfaceRole.Emphasized -> ChipRole.Emphasized
        ChromeSurfaceRole.Chrome -> ChipRole.Chrome
        // Overlay, Toggle and ButtonHint all share QuietChrome's tone in classic style.
        ChromeSurfaceRole.QuietChrome,
        ChromeSurfaceRole.Overlay,
        ChromeSurfaceRole.Toggle,
        ChromeSurfaceRole.ButtonHint,
        -> ChipRole.QuietChrome
    }
