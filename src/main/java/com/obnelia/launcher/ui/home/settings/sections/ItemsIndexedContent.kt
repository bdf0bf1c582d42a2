package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.audio.SoundManager

/** Screenshot gallery entry; only the first entry takes the initial focus. */
private fun itemsIndexedContent(
    items: List<Any?>,
    height: Dp,
    soundManager: SoundManager,
    firstFocus: FocusRequester,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val url = items[index] as String
    DetailScreenshot(
        url = url,
        height = height,
        soundManager = soundManager,
        focusRequester = if (index == 0) firstFocus else null,
    )
}
