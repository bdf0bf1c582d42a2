/*
 * Defines the usage and content-type pairs for launcher audio and builds matching AudioAttributes
 * for background music and UI sounds.
 */
package com.obnelia.launcher.audio

import android.media.AudioAttributes

const val LAUNCHER_BACKGROUND_MUSIC_USAGE = AudioAttributes.USAGE_MEDIA

const val LAUNCHER_BACKGROUND_MUSIC_CONTENT_TYPE = AudioAttributes.CONTENT_TYPE_MUSIC

/**
 * UI sounds share the media usage with music, so both follow the media volume; only the content
 * type separates them.
 */
const val LAUNCHER_UI_SOUND_USAGE = AudioAttributes.USAGE_MEDIA

const val LAUNCHER_UI_SOUND_CONTENT_TYPE = AudioAttributes.CONTENT_TYPE_SONIFICATION

fun buildLauncherBackgroundMusicAudioAttributes(): AudioAttributes {
    return AudioAttributes.Builder()
        .setUsage(LAUNCHER_BACKGROUND_MUSIC_USAGE)
        .setContentType(LAUNCHER_BACKGROUND_MUSIC_CONTENT_TYPE)
        .build()
}

fun buildLauncherUiSoundAudioAttributes(): AudioAttributes {
    return AudioAttributes.Builder()
        .setUsage(LAUNCHER_UI_SOUND_USAGE)
        .setContentType(LAUNCHER_UI_SOUND_CONTENT_TYPE)
        .build()
}
