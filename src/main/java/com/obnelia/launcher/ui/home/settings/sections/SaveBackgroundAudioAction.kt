/*
 * Saves a chosen audio Uri as background music: globally when platformId is null, and for that
 * platform otherwise. Problems are reported only through a short toast. A returned
 * BackgroundAudioSaveResult.Error shows the message built for its reason. A thrown exception is
 * first mapped to a reason, then shown the same way.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.obnelia.launcher.audio.BackgroundAudioError
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import kotlin.coroutines.cancellation.CancellationException

suspend fun saveBackgroundAudioAction(
    context: Context,
    platformId: String?,
    onSaveBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    uri: Uri,
    onSavePlatformBackgroundMusic: suspend (String, Uri) -> BackgroundAudioSaveResult,
) {
    // Exceptions other than cancellation thrown by either save callback are caught here rather than propagating.
    runCatching {
        if (platformId == null) {
            onSaveBackgroundMusic(uri)
        } else {
            onSavePlatformBackgroundMusic(platformId, uri)
        }
    }.onSuccess { result ->
        if (result is BackgroundAudioSaveResult.Error) {
            // Only the Error case is handled here, so any other returned result counts as success
            // and shows nothing.
            Toast.makeText(
                context,
                backgroundAudioErrorMessage(context, result.reason),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }.onFailure { error ->
        if (error is CancellationException) throw error
        // Cancellation was rethrown just above, so the coroutine still stops rather than showing a
        // save error.
        val reason = if (error is SecurityException) {
            // A thrown SecurityException maps to ReadFailed; every other non-cancellation thrown exception
            // maps to WriteFailed.
            BackgroundAudioError.ReadFailed
        } else {
            BackgroundAudioError.WriteFailed
        }
        Toast.makeText(context, backgroundAudioErrorMessage(context, reason), Toast.LENGTH_SHORT).show()
    }
}
