package com.obnelia.launcher.events

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Event bus for app-wide events
 * Used to communicate between different parts of the app
 */
@Singleton
class AppEventBus @Inject constructor() {
    /**
     * No replay, so events emitted while nothing collects are lost. The 64 extra slots absorb slow
     * collectors; when full, emit suspends and tryEmit drops.
     */
    private val _audioEvents = MutableSharedFlow<AudioEvent>(extraBufferCapacity = 64)
    val audioEvents: SharedFlow<AudioEvent> = _audioEvents.asSharedFlow()

    private val _dataEvents = MutableSharedFlow<DataEvent>(extraBufferCapacity = 64)
    val dataEvents: SharedFlow<DataEvent> = _dataEvents.asSharedFlow()

    suspend fun emitAudio(event: AudioEvent) {
        _audioEvents.emit(event)
    }

    /**
     * Non-suspend emission for use from non-coroutine contexts.
     * Silently drops the event if the buffer is full.
     */
    fun tryEmitAudio(event: AudioEvent) {
        _audioEvents.tryEmit(event)
    }

    suspend fun emitData(event: DataEvent) {
        _dataEvents.emit(event)
    }

    /**
     * Like tryEmitAudio, this drops the event when the buffer is full.
     */
    fun tryEmitData(event: DataEvent) {
        _dataEvents.tryEmit(event)
    }
}
