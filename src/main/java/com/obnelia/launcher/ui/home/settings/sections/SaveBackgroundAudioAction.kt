package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.obnelia.launcher.audio.BackgroundAudioError
import com.obnelia.launcher.audio.BackgroundAudioSaveResult

suspend fun saveBackgroundAudioAction(
    context: Context,
    platformId: String?,
    onSaveBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    uri: Uri,
    onSavePlatformBackgroundMusic: suspend (String, Uri) -> BackgroundAudioSaveResult,
) {
    // Exceptions thrown by either save callback are caught here rather than propagating.
    runCatching {
        if (platformId == null) {
            onSaveBackgroundMusic(uri)
        } else {
            onSavePlatformBackgroundMusic(platformId, uri)
        }
    }.onSuccess { result ->
        if (result is BackgroundAudioSaveResult.Error) {
            // A returned Error shows the toast for its own reason; a successful save shows
            // nothing.
            Toast.makeText(
                context,
                backgroundAudioErrorMessage(context, result.reason),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }.onFailure { error ->
        val reason = if (error is SecurityException) {
            // A thrown SecurityException maps to ReadFailed; every other thrown exception maps to
            // WriteFailed.
            BackgroundAudioError.ReadFailed
        } else {
            BackgroundAudioError.WriteFailed
        }
        Toast.makeText(context, backgroundAudioErrorMessage(context, reason), Toast.LENGTH_SHORT).show()
    }
}
