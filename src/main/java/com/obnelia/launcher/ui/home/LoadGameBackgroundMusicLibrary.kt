package com.obnelia.launcher.ui.home

import android.util.Log
import com.obnelia.launcher.audio.BackgroundAudioFile
import com.obnelia.launcher.ui.home.actions.GameActions

/**
 * Only AbstractMethodError is caught here; any other exception from the call still reaches the
 * caller.
 */
internal suspend fun loadGameBackgroundMusicLibrary(actions: GameActions): List<BackgroundAudioFile> {
    return try {
        actions.onLoadGameBackgroundMusicLibrary()
    } catch (error: AbstractMethodError) {
        // An implementation built without this method yields an empty library instead of crashing
        Log.w("HomeActions", "Ignoring binary mismatch for onLoadGameBackgroundMusicLibrary", error)
        emptyList()
    }
}
