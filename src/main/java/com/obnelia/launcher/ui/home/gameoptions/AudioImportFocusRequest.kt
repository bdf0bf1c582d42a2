package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/**
 * Focus request for the audio import section.
 */
internal fun rememberAudioImportFocusRequest(
    audioImportFocusRequester: FocusRequester,
): suspend CoroutineScope.() -> Unit =
    {
        safeRequestFocus(audioImportFocusRequester)
    }
