/*
 * A save yields either the resulting URI string or a BackgroundAudioError reason.
 */
package com.obnelia.launcher.audio

sealed class BackgroundAudioSaveResult {
    data class Success(val uri: String) : BackgroundAudioSaveResult()
    data class Error(val reason: BackgroundAudioError) : BackgroundAudioSaveResult()
}
