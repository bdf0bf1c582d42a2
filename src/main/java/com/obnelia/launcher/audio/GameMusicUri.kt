/*
 * Fetches the focused game's music URI from romRepository by its rom and platform ids.
 */
package com.obnelia.launcher.audio

import com.obnelia.launcher.audio.BackgroundMusicManager.FocusedGameKey

internal suspend fun BackgroundMusicManager.gameMusicUri(key: FocusedGameKey): String? {
        return romRepository.getGameBackgroundMusicUri(key.romId, key.platformId)
    }
