/*
 * Holds the default override delay of half a second, with its lower and upper bounds in seconds.
 */
package com.obnelia.launcher.audio

object BackgroundMusicDefaults {

    const val DEFAULT_OVERRIDE_DELAY_SECONDS = 0.5f
    const val MIN_OVERRIDE_DELAY_SECONDS = 0.2f
    const val MAX_OVERRIDE_DELAY_SECONDS = 2.5f
}
