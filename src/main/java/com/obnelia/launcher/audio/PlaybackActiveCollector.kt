/*
 * Adapts a collector of playback flags to media session states, emitting true only when a session
 * exists and is playing.
 */
package com.obnelia.launcher.audio

import com.obnelia.launcher.services.MediaSessionState
import kotlinx.coroutines.flow.FlowCollector

class PlaybackActiveCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<MediaSessionState> {
    override suspend fun emit(value: MediaSessionState) {
        collector.emit(value.hasSession && value.isPlaying)
    }
}
