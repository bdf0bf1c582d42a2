/*
 * Binds a shared MutableFloatState to AspectRatioSelector: the current value goes down as
 * aspectRatio, and each ratio the user picks is written back into that same state.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.audio.SoundManager

@Composable
fun ColumnScope.AspectRatioCardContent(
    soundManager: SoundManager,
    mediaFirstFocusRequester: FocusRequester,
    aspectRatioState: MutableFloatState
) {
    // Reading through the delegate makes this composable recompose whenever floatValue changes.
    val aspectRatio by aspectRatioState
    // Created once and kept across recompositions, so the selector receives the same callback
    // object each time.
    val setAspectRatio = remember { { ratio: Float ->
        aspectRatioState.floatValue = ratio
    } }
    AspectRatioSelector(
        aspectRatio = aspectRatio,
        onRatioChange = setAspectRatio,
        soundManager = soundManager,
        firstItemFocusRequester = mediaFirstFocusRequester
    )
}
