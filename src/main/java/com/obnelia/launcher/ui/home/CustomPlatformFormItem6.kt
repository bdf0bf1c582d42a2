/*
 * Renders the aspect-ratio selector and keeps the ratio in a caller-owned MutableFloatState, which
 * stores the float without boxing.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import com.obnelia.launcher.audio.SoundManager

/** Aspect ratio selector */
internal class CustomPlatformFormItem6(
    private val soundManager: SoundManager,
    private val aspectRatio: MutableFloatState,
) {
    @Composable
    fun LazyItemScope.Content() {
        // floatValue is read during composition, so each change recomposes the selector with the
        // new ratio.
        val ratio = aspectRatio.floatValue
        // Stores whatever float the selector reports, with no range check at this point.
        val onAspectRatioChange: (Float) -> Unit = remember {
            { aspectRatio.floatValue = it }
        }
        AspectRatioSelector(
            aspectRatio = ratio,
            onRatioChange = onAspectRatioChange,
            soundManager = soundManager,
        )
    }
}
