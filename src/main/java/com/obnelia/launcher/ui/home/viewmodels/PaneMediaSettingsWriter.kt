/*
 * Forwards each pane and media display preference straight to the settings repository, with one
 * method per setting and no state or checks of its own.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.ui.home.ListPaneWidth

/**
 * Focused surface of [AppSettingsRepository] the pane/media preference domain
 * mutates.
 */
class PaneMediaSettingsWriter(
    private val appSettings: AppSettingsRepository,
) {
    /**
     * Each setter is an expression body, so it returns whatever the repository call returns.
     */
    fun setListShowCoverArt(show: Boolean) = appSettings.setListShowCoverArt(show)

    fun setListShowScreenshotVideo(show: Boolean) = appSettings.setListShowScreenshotVideo(show)

    fun setListShowLogo(show: Boolean) = appSettings.setListShowLogo(show)

    /**
     * The width value is passed on unchanged, with no check made here.
     */
    fun setListPaneWidth(width: ListPaneWidth) = appSettings.setListPaneWidth(width)

    fun setGridPaneShowCover(show: Boolean) = appSettings.setGridPaneShowCover(show)

    fun setGridPaneShowScreenshotVideo(show: Boolean) = appSettings.setGridPaneShowScreenshotVideo(show)

    fun setGridPaneShowLogo(show: Boolean) = appSettings.setGridPaneShowLogo(show)
}
