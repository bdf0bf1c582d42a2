/*
 * Wraps the background music settings in a platform card so they fit as one item of a lazy list.
 * The chosen music URI lives in a caller-owned MutableState: the section reads its current value
 * and writes each change back. The audio picker is started with a MIME filter that accepts any
 * audio type.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.audio.SoundManager

@Composable
internal fun LazyItemScope.BackgroundMusicItem(
    context: Context,
    audioPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    assetsBasePath: String,
    assetsRequiredMessage: String,
    sizeLimitMessage: String,
    soundManager: SoundManager,
    backgroundMusicUriState: MutableState<String>
) {
    PlatformCard {
        // The asset path, both messages and the sound manager pass through unchanged, so this item
        // adds no checks of its own.
        BackgroundMusicSection(
            context = context,
            backgroundMusicUri = backgroundMusicUriState.value,
            onBackgroundMusicChange = { backgroundMusicUriState.value = it },
            onLaunchAudioPicker = { audioPickerLauncher.launch("audio/*") },
            assetsBasePath = assetsBasePath,
            assetsRequiredMessage = assetsRequiredMessage,
            sizeLimitMessage = sizeLimitMessage,
            soundManager = soundManager
        )
    }
}
