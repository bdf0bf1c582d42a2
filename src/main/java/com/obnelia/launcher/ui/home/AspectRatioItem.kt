package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.audio.SoundManager

/**
 * Forced aspect ratio item of the platform settings list: the [AspectRatioSelector]
 * wrapped in a [PlatformCard].
 */
@Composable
fun LazyItemScope.AspectRatioItem(
    soundManager: SoundManager,
    mediaFirstFocusRequester: FocusRequester,
    aspectRatioState: MutableFloatState
) {
    // The ratio lives in the caller's state, so it is kept after this item leaves composition. The
    // focus requester goes to the selector's first item.
    PlatformCard {
        AspectRatioCardContent(
            soundManager = soundManager,
            mediaFirstFocusRequester = mediaFirstFocusRequester,
            aspectRatioState = aspectRatioState
        )
    }
}
