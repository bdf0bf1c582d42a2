package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.obnelia.launcher.ui.home.background.LocalContentHazeZIndex
import com.obnelia.launcher.ui.home.background.LocalHazeState

import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.hazeSource

/**
 * Haze source modifier for the top-screen foreground content layer.
 *
 * Reads [LocalHazeState] and [LocalContentHazeZIndex], so call sites need no
 * manual indexing. Returns the modifier unchanged when no haze state is provided.
 */
@Composable
fun Modifier.actionBarContentHazeSource(): Modifier {
    val hazeState: HazeState = LocalHazeState.current ?: return this
    // zIndex orders this source relative to other haze sources sharing the same HazeState.
    val zIndex = LocalContentHazeZIndex.current

    return hazeSource(
        state = hazeState,
        zIndex = zIndex
    )
}
