/*
 * Shows an aspect-ratio selector in a lazy list item. The selector reads the ratio from a shared
 * float state and writes the user's choice straight back into it, so whoever owns that state sees
 * each change.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember

import com.obnelia.launcher.audio.SoundManager

internal class TemplatePlatformFormAspectRatioItemContent(
    private val soundManager: SoundManager,
    private val aspectRatioState: MutableFloatState,
) {
    @Composable
    operator fun invoke(
        item: LazyItemScope,
    ) {
        val aspectRatio = aspectRatioState.floatValue
        // The setter is remembered once, so every recomposition hands the selector the same lambda
        // instance.
        val onAspectRatioChange =
            remember {
                { value: Float -> aspectRatioState.floatValue = value }
            }
        AspectRatioSelector(
            aspectRatio = aspectRatio,
            onRatioChange = onAspectRatioChange,
            soundManager = soundManager,
        )
    }
}
