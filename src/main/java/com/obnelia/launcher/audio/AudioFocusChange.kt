/*
 * Translates Android audio focus change codes into manager actions; codes not listed in the when
 * are ignored.
 */
package com.obnelia.launcher.audio

import android.media.AudioManager

internal suspend fun BackgroundMusicManager.applyAudioFocusChange(change: Int) {
        when (change) {
            AudioManager.AUDIOFOCUS_LOSS -> pausePlayback(true)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pausePlayback(true, false)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                // Duck instead of pausing while another app briefly plays audio
                volumeMultiplier = 0.3f
                updateActiveVolumes()
            }
            AudioManager.AUDIOFOCUS_GAIN -> {
                // Resets the 0.3 duck multiplier to 1 and applies it before playback is requested
                // again.
                volumeMultiplier = 1f
                updateActiveVolumes()
                requestPlayback()
            }
        }
}
