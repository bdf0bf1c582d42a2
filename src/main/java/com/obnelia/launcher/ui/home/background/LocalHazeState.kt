/*
 * Supplies composition locals for haze blur and decides whether haze is used: a HazeState is
 * remembered only on API S_V2 or later with reduced blur off, otherwise null.
 */
package com.obnelia.launcher.ui.home.background

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.rememberHazeState

val LocalHazeState = compositionLocalOf<HazeState?> { null }
val LocalReduceBlurEffects = compositionLocalOf { false }
val LocalContentHazeZIndex = compositionLocalOf { 1f }

/**
 * Haze state used for sampling only the wallpaper layers; null when not provided.
 */
val LocalWallpaperOnlyHazeState = compositionLocalOf<HazeState?> { null }

@Composable
fun rememberHazeStateForCurrentPlatform(): HazeState? {
    // Cached with remember, since the device API level cannot change while the app runs.
    val richHazeRendering = remember { supportsRichHazeRendering(Build.VERSION.SDK_INT) }
    val reduceBlurEffects = LocalReduceBlurEffects.current
    return if (richHazeRendering && !reduceBlurEffects) rememberHazeState() else null
}

/**
 * For example, API 31 gives false and API 32 gives true.
 */
fun supportsRichHazeRendering(apiLevel: Int): Boolean = apiLevel >= Build.VERSION_CODES.S_V2
