package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.audio.SoundManager

/** Single-slot gallery content (no screenshot). */
private fun detailGalleryItemContent(
    height: Dp,
    soundManager: SoundManager,
    firstFocus: FocusRequester,
): @Composable LazyItemScope.() -> Unit = {
    DetailScreenshot(url = null, height = height, soundManager = soundManager, focusRequester = firstFocus)
}
