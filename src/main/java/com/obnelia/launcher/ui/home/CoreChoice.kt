package com.obnelia.launcher.ui.home

/**
 * One entry of the RetroArch core dropdown: a listed core by [Known.name], or [Custom], which lets
 * the user type a core name that the list does not hold.
 */
sealed interface CoreChoice {
    data class Known(val name: String) : CoreChoice

    data object Custom : CoreChoice
}
