package com.obnelia.launcher.ui.home

import android.content.Context
import android.net.Uri
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.obnelia.launcher.audio.BackgroundAudioError
import com.obnelia.launcher.audio.BackgroundAudioSaveResult
import com.obnelia.launcher.ui.home.settings.sections.backgroundAudioErrorMessage

import kotlin.coroutines.cancellation.CancellationException

internal suspend fun importBackgroundMusic(
    context: Context,
    onImportBackgroundMusic: suspend (Uri) -> BackgroundAudioSaveResult,
    uri: Uri,
    backgroundMusicUri: MutableState<String>,
) {
    // Only the import itself is guarded; a failure there is reported as a toast.
    val result = try {
        onImportBackgroundMusic(uri)
    } catch (error: Throwable) {
        if (error is CancellationException) throw error
        // A SecurityException is reported as a read failure; cancellation is passed on; any other
        // thrown error counts as a write failure.
        Toast.makeText(
            context,
            backgroundAudioErrorMessage(
                context,
                if (error is SecurityException) BackgroundAudioError.ReadFailed else BackgroundAudioError.WriteFailed,
            ),
            Toast.LENGTH_SHORT,
        ).show()
        // The stored music URI stays as it was when the import throws.
        return
    }
    // backgroundMusicUri changes only on Success; an Error result keeps the previous value.
    when (result) {
        is BackgroundAudioSaveResult.Error -> {
            Toast.makeText(
                context,
                backgroundAudioErrorMessage(context, result.reason),
                Toast.LENGTH_SHORT,
            ).show()
        }
        is BackgroundAudioSaveResult.Success -> backgroundMusicUri.value = result.uri
    }
}
