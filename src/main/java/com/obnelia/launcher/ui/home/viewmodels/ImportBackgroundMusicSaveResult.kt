/*
 * Saves the picked audio URI through the background audio store and returns its result.
 */
package com.obnelia.launcher.ui.home.viewmodels

import android.net.Uri
import com.obnelia.launcher.audio.BackgroundAudioSaveResult

private suspend fun GameOptionsViewModel.importBackgroundMusicSaveResult(uri: Uri): BackgroundAudioSaveResult =
    backgroundAudioStore.saveBackgroundAudio(uri)
