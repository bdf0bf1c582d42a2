/*
 * Declares the callbacks the home screen raises when the user changes how platforms and games are
 * displayed. Most are single-value setters for the platform browser's mode, visibility options,
 * foregrounds and grid layout. Game view settings go through a draft: it is opened with a mode and
 * an optional platform, edited through transforms, and then saved to one platform, saved for all
 * platforms or discarded, while a platform's override can also be reset.
 */
package com.obnelia.launcher.ui.home.actions

import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.PlatformGridCardShape
import com.obnelia.launcher.ui.home.PlatformGridOrientation
import com.obnelia.launcher.ui.home.ViewSettingsDraft
import com.obnelia.launcher.ui.home.ViewSettingsSaveResult

interface SettingsActions {
    fun onPlatformBrowserViewModeChanged(mode: PlatformBrowserViewMode)
    fun onShowPlatformGamePreviewChanged(show: Boolean)
    fun onShowPlatformGameCountChanged(show: Boolean)
    fun onShowPlatformLastPlayedChanged(show: Boolean)
    fun onShowPlatformRandomButtonChanged(show: Boolean)
    fun onShowPlatformBackgroundChanged(show: Boolean)
    fun onPlatformCardShowBackgroundChanged(show: Boolean)
    fun onPlatformCardForegroundChanged(foreground: PlatformCardForeground)
    fun onPlatformSlidesForegroundChanged(foreground: PlatformCardForeground)
    fun onPlatformBrowserGridColumnsChanged(columns: Int)
    fun onPlatformBrowserGridOrientationChanged(orientation: PlatformGridOrientation)
    fun onPlatformBrowserGridCardShapeChanged(shape: PlatformGridCardShape)
    fun onPlatformBrowserGridShowCardOutlineChanged(show: Boolean)
    fun onPlatformBrowserGridAnimateActiveCardChanged(animate: Boolean)
    fun onPlatformBrowserGridAnimateAllBackgroundsChanged(animate: Boolean)
    /** A null mode ends the preview. */
    fun onPreviewGameViewMode(mode: GameViewMode?)
    /**
     * A null platformId applies the mode to the global scope.
     */
    fun onScopedViewModeChanged(platformId: String?, mode: GameViewMode)
    
    // View settings draft lifecycle
    fun onOpenViewSettingsDraft(
        mode: GameViewMode,
        platformId: String?,
        platformName: String?,
        hasExistingOverride: Boolean
    )
    /**
     * Takes a function from the current draft to a new one rather than a finished draft, so each
     * edit is applied to whatever draft is held at that moment.
     */
    fun onUpdateViewSettingsDraft(transform: (ViewSettingsDraft) -> ViewSettingsDraft)
    /**
     * Reports its outcome through the ViewSettingsSaveResult callback rather than a return value,
     * as onResetPlatformOverride does.
     */
    fun onSaveDraftToPlatform(onResult: (ViewSettingsSaveResult) -> Unit)
    fun onResetPlatformOverride(onResult: (ViewSettingsSaveResult) -> Unit)
    fun onSaveDraftForAllPlatforms()
    fun onDiscardViewSettingsDraft()
}
