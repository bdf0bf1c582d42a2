/*
 * Groups background-music actions as function values; only the library load suspends, and the
 * others take a string, a Uri or nothing.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.net.Uri
import com.obnelia.launcher.audio.BackgroundAudioFile

interface GameOptionsAudioCallbacks {
    val onLoadBackgroundMusicLibrary: suspend () -> List<BackgroundAudioFile>
    val onSelectBackgroundMusic: (String) -> Unit
    val onImportBackgroundMusic: (Uri) -> Unit
    val onClearBackgroundMusic: () -> Unit
}
