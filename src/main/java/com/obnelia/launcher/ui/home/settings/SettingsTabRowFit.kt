package com.obnelia.launcher.ui.home.settings

/**
 * Fit decision for the settings category tabs.
 */
sealed interface SettingsTabRowFit {
    /**
     * Pixel widths to apply when the tabs fit within the row.
     */
    data class Fitted(val widthsPx: List<Int>) : SettingsTabRowFit
    data object Scrolling : SettingsTabRowFit
}
