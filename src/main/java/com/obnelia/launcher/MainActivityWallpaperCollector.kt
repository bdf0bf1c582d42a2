/*
 * Turns each background style the flow emits into the activity's system wallpaper switch: on for
 * SystemWallpaper, off for any other style.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.background.BackgroundStyle
import kotlinx.coroutines.flow.FlowCollector

internal class MainActivityWallpaperCollector(
    private val activity: MainActivity,
) : FlowCollector<BackgroundStyle> {
    override suspend fun emit(value: BackgroundStyle) {
        activity.applySystemWallpaperMode(value is BackgroundStyle.SystemWallpaper)
    }
}
