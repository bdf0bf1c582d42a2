/*
 * Picks what the secondary-screen control does from three flags and gives each outcome a
 * content-description string. OpenVirtual wins whenever no second screen is connected or
 * dual-screen is off, whatever the swap flag says.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.R

enum class SecondaryScreenAction {
    OpenVirtual,
    SwapPhysical,
    Unavailable,
}

fun resolveSecondaryScreenAction(
    isSecondScreenConnected: Boolean,
    isDualScreenEnabled: Boolean,
    isSwapAvailable: Boolean,
): SecondaryScreenAction {
    if (!isSecondScreenConnected || !isDualScreenEnabled) return SecondaryScreenAction.OpenVirtual
    return if (isSwapAvailable) SecondaryScreenAction.SwapPhysical else SecondaryScreenAction.Unavailable
}

val SecondaryScreenAction.contentDescriptionRes: Int
    get() =
        when (this) {
            SecondaryScreenAction.OpenVirtual -> R.string.action_open_virtual_screen
            // Unavailable shares the swap description with SwapPhysical.
            SecondaryScreenAction.SwapPhysical,
            SecondaryScreenAction.Unavailable,
            -> R.string.action_swap_screens
        }
