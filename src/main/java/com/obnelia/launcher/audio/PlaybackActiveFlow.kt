/*
 * Wraps a media session state flow as a cold flow of playing flags, mapping each state through
 * PlaybackActiveCollector on collection.
 */
package com.obnelia.launcher.audio

import com.obnelia.launcher.services.MediaSessionState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PlaybackActiveFlow(private val source: Flow<MediaSessionState>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(PlaybackActiveCollector(collector))
    }
}
