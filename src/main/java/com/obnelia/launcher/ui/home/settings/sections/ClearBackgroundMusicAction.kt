/*
 * Clears background music for the selected library target. A target with no platform id uses the
 * global clear, and any other target uses the per-platform clear with that id. A failed Result
 * shows a short error toast, and success shows nothing.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import android.widget.Toast
import com.obnelia.launcher.R

internal suspend fun clearBackgroundMusicAction(
    selectedTarget: LibraryTarget,
    onClearBackgroundMusic: suspend () -> Result<Unit>,
    onClearPlatformBackgroundMusic: suspend (String) -> Result<Unit>,
    context: Context,
) {
    val platformId = selectedTarget.platformId
    val result = if (platformId == null) {
        onClearBackgroundMusic()
    } else {
        onClearPlatformBackgroundMusic(platformId)
    }

    if (result.isFailure) {
        Toast.makeText(
            context,
            context.getString(R.string.settings_audio_music_error_clear),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
