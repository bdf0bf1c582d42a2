/*
 * Declares the platform browser settings callbacks as function-typed properties, so an implementer
 * passes one lambda per setting, each taking the new value and returning Unit.
 */
package com.obnelia.launcher.ui.home.settings.sections

import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.PlatformGridCardShape
import com.obnelia.launcher.ui.home.PlatformGridOrientation

/** Callback surface for PLATFORM BROWSER appearance settings. */
interface AppearancePlatformBrowserCallbacks {
    val onEnablePlatformBrowserChanged: (Boolean) -> Unit
    val onPlatformBrowserViewModeChanged: (PlatformBrowserViewMode) -> Unit
    /**
     * Takes the same PlatformCardForeground type as onPlatformSlidesForegroundChanged, but the two
     * are separate callbacks, so cards and slides can each get their own foreground choice.
     */
    val onPlatformCardForegroundChanged: (PlatformCardForeground) -> Unit
    val onPlatformCardShowBackgroundChanged: (Boolean) -> Unit
    /**
     * The column count arrives as a plain Int, and nothing in this interface limits its range.
     */
    val onPlatformBrowserGridColumnsChanged: (Int) -> Unit
    val onPlatformBrowserGridShowCardOutlineChanged: (Boolean) -> Unit
    val onPlatformBrowserGridCardShapeChanged: (PlatformGridCardShape) -> Unit
    val onPlatformBrowserGridOrientationChanged: (PlatformGridOrientation) -> Unit
    val onPlatformBrowserGridAnimateActiveCardChanged: (Boolean) -> Unit
    val onPlatformBrowserGridAnimateAllBackgroundsChanged: (Boolean) -> Unit
    val onPlatformSlidesForegroundChanged: (PlatformCardForeground) -> Unit
    val onShowPlatformBackgroundChanged: (Boolean) -> Unit
    val onShowPlatformLastPlayedChanged: (Boolean) -> Unit
    val onShowPlatformGameCountChanged: (Boolean) -> Unit
    val onShowPlatformGamePreviewChanged: (Boolean) -> Unit
    val onShowPlatformRandomButtonChanged: (Boolean) -> Unit
}
