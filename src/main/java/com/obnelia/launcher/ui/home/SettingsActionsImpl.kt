/*
 * Handles settings actions by passing each call unchanged to the settings view model, and holds no
 * state of its own. The calls cover three areas: the scoped and preview game view mode, the look
 * of the platform browser (card foreground, visibility toggles and grid layout), and a view
 * settings draft. The draft is opened, changed through a transform, and then discarded, saved for
 * all platforms or saved to one platform. The outcome of a save comes back through callbacks, not
 * return values.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel

internal class SettingsActionsImpl(
    private val settingsViewModel: SettingsViewModel,
) : SettingsActions {

    /**
     * A null platformId is forwarded as is; the view model decides what scope it stands for.
     */
    override fun onScopedViewModeChanged(platformId: String?, mode: GameViewMode) {
        settingsViewModel.scopedViewModeChanged(platformId, mode)
    }

    override fun onPreviewGameViewMode(mode: GameViewMode?) {
        settingsViewModel.setPreviewGameViewMode(mode)
    }

    override fun onPlatformBrowserViewModeChanged(mode: PlatformBrowserViewMode) {
        settingsViewModel.setPlatformBrowserViewMode(mode)
    }
    override fun onPlatformCardShowBackgroundChanged(show: Boolean) {
        settingsViewModel.setPlatformCardShowBackground(show)
    }
    override fun onPlatformCardForegroundChanged(foreground: PlatformCardForeground) {
        settingsViewModel.setPlatformCardForeground(foreground)
    }
    override fun onPlatformSlidesForegroundChanged(foreground: PlatformCardForeground) {
        settingsViewModel.setPlatformSlidesForeground(foreground)
    }
    override fun onShowPlatformGameCountChanged(show: Boolean) {
        settingsViewModel.setShowPlatformGameCount(show)
    }
    override fun onShowPlatformRandomButtonChanged(show: Boolean) {
        settingsViewModel.setShowPlatformRandomButton(show)
    }
    override fun onShowPlatformGamePreviewChanged(show: Boolean) {
        settingsViewModel.setShowPlatformGamePreview(show)
    }
    override fun onShowPlatformLastPlayedChanged(show: Boolean) {
        settingsViewModel.setShowPlatformLastPlayed(show)
    }
    override fun onShowPlatformBackgroundChanged(show: Boolean) {
        settingsViewModel.setShowPlatformBackground(show)
    }
    /**
     * No range check is made here, so zero or negative counts reach setPlatformBrowserGridColumns
     * unchanged.
     */
    override fun onPlatformBrowserGridColumnsChanged(columns: Int) {
        settingsViewModel.setPlatformBrowserGridColumns(columns)
    }
    override fun onPlatformBrowserGridCardShapeChanged(shape: PlatformGridCardShape) {
        settingsViewModel.setPlatformBrowserGridCardShape(shape)
    }
    override fun onPlatformBrowserGridOrientationChanged(orientation: PlatformGridOrientation) {
        settingsViewModel.setPlatformBrowserGridOrientation(orientation)
    }
    override fun onPlatformBrowserGridAnimateActiveCardChanged(animate: Boolean) {
        settingsViewModel.setPlatformBrowserGridAnimateActiveCard(animate)
    }
    override fun onPlatformBrowserGridAnimateAllBackgroundsChanged(animate: Boolean) {
        settingsViewModel.setPlatformBrowserGridAnimateAllBackgrounds(animate)
    }
    override fun onPlatformBrowserGridShowCardOutlineChanged(show: Boolean) {
        settingsViewModel.setPlatformBrowserGridShowCardOutline(show)
    }

    /**
     * hasExistingOverride is passed along with the platform id and name, so the draft is opened
     * knowing whether a per-platform override already exists.
     */
    override fun onOpenViewSettingsDraft(
        mode: GameViewMode,
        platformId: String?,
        platformName: String?,
        hasExistingOverride: Boolean,
    ) {
        settingsViewModel.openViewSettingsDraft(mode, platformId, platformName, hasExistingOverride)
    }

    /**
     * The transform receives the current draft and returns its replacement, so callers describe a
     * change relative to the current draft instead of supplying a whole one.
     */
    override fun onUpdateViewSettingsDraft(transform: (ViewSettingsDraft) -> ViewSettingsDraft) {
        settingsViewModel.updateViewSettingsDraft(transform)
    }

    override fun onDiscardViewSettingsDraft() {
        settingsViewModel.discardViewSettingsDraft()
    }

    override fun onSaveDraftForAllPlatforms() {
        settingsViewModel.saveDraftForAllPlatforms()
    }

    /**
     * Returns nothing directly; the outcome arrives as a ViewSettingsSaveResult through onResult,
     * which the view model may invoke later.
     */
    override fun onSaveDraftToPlatform(onResult: (ViewSettingsSaveResult) -> Unit) {
        settingsViewModel.saveDraftToPlatform(onResult)
    }

    /**
     * Uses the same callback shape as saving a draft and reports through ViewSettingsSaveResult.
     */
    override fun onResetPlatformOverride(onResult: (ViewSettingsSaveResult) -> Unit) {
        settingsViewModel.resetPlatformOverride(onResult)
    }
}
