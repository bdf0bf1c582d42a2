/*
 * Turns a stream of external-playback flags into a delayed resume of launcher background music
 * after outside playback stops.
 */
package com.obnelia.launcher.audio

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

class ExternalMediaResumeHandler(private val externalMediaWasPlaying: Ref.BooleanRef, private val manager: BackgroundMusicManager) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            externalMediaWasPlaying.element = true
        } else if (externalMediaWasPlaying.element) {
            externalMediaWasPlaying.element = false
            delay(1500)
            manager.resumeIfNeeded()
        }
    }
}
