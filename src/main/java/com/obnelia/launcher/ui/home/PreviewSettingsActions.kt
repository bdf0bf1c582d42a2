/*
 * Implements the SettingsActions callbacks as no-ops that return Unit, so UI code needing a
 * SettingsActions can run with no settings state or saving behind it.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.SettingsActions

/**
 * As an object it is one shared instance that holds no state, so any number of callers can use it.
 */
internal object PreviewSettingsActions : SettingsActions {
        /**
         * The transform is never invoked, so no draft is produced or changed.
         */
        override fun onUpdateViewSettingsDraft(transform: (ViewSettingsDraft) -> ViewSettingsDraft) = Unit
        override fun onDiscardViewSettingsDraft() = Unit
        /**
         * Ignores all four arguments and opens no draft, so later save or discard calls have
         * nothing to act on.
         */
        override fun onOpenViewSettingsDraft(
            mode: GameViewMode,
            platformId: String?,
            platformName: String?,
            hasExistingOverride: Boolean,
        ) = Unit
        /**
         * onResult is never called, so a caller waiting for a ViewSettingsSaveResult here gets no
         * callback.
         */
        override fun onResetPlatformOverride(onResult: (ViewSettingsSaveResult) -> Unit) = Unit
        override fun onScopedViewModeChanged(platformId: String?, mode: GameViewMode) = Unit
        override fun onPreviewGameViewMode(mode: GameViewMode?) = Unit
        override fun onSaveDraftForAllPlatforms() = Unit
        /**
         * As with reset, the onResult callback is dropped without being invoked.
         */
        override fun onSaveDraftToPlatform(onResult: (ViewSettingsSaveResult) -> Unit) = Unit
        override fun onShowPlatformGamePreviewChanged(show: Boolean) = Unit
        override fun onShowPlatformBackgroundChanged(show: Boolean) = Unit
        override fun onPlatformCardForegroundChanged(foreground: PlatformCardForeground) = Unit
        override fun onPlatformSlidesForegroundChanged(foreground: PlatformCardForeground) = Unit
        override fun onPlatformBrowserViewModeChanged(mode: PlatformBrowserViewMode) = Unit
        override fun onShowPlatformGameCountChanged(show: Boolean) = Unit
        override fun onShowPlatformLastPlayedChanged(show: Boolean) = Unit
        override fun onShowPlatformRandomButtonChanged(show: Boolean) = Unit
        override fun onPlatformCardShowBackgroundChanged(show: Boolean) = Unit
        override fun onPlatformBrowserGridCardShapeChanged(shape: PlatformGridCardShape) = Unit
        override fun onPlatformBrowserGridColumnsChanged(columns: Int) = Unit
        override fun onPlatformBrowserGridOrientationChanged(orientation: PlatformGridOrientation) = Unit
        override fun onPlatformBrowserGridShowCardOutlineChanged(show: Boolean) = Unit
        override fun onPlatformBrowserGridAnimateAllBackgroundsChanged(animate: Boolean) = Unit
        override fun onPlatformBrowserGridAnimateActiveCardChanged(animate: Boolean) = Unit
    }
