/*
 * Pairs a possibly null focused game key with a volume, unchanged.
 */
package com.obnelia.launcher.audio

import com.obnelia.launcher.audio.BackgroundMusicManager.FocusedGameKey

internal fun keyWithVolume(
    key: FocusedGameKey?,
    volume: Float,
    seed: Long
): Pair<FocusedGameKey?, Float> = key to volume
