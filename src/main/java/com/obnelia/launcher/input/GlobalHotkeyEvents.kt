package com.obnelia.launcher.input

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Process-wide broadcast channel for controller hotkey actions.
 *
 * Producers call [GlobalHotkeyEvents.publish]; [GlobalHotkeyActionDispatcher]
 * collects the events and carries out the matching action.
 */
object GlobalHotkeyEvents {

    sealed class HotkeyEvent {
        /** Start adjusting volume by [delta]. */
        data class VolumeAdjustStart(val delta: Int) : HotkeyEvent()

        /** Stop volume adjusting. */
        data object VolumeAdjustStop : HotkeyEvent()

        /** Start adjusting brightness by [delta]. */
        data class BrightnessAdjustStart(val delta: Int) : HotkeyEvent()

        /** Stop brightness adjusting. */
        data object BrightnessAdjustStop : HotkeyEvent()

        /**
         * Opens or closes the quick menu overlay. It carries no data.
         */
        data object QuickMenuToggle : HotkeyEvent()
    }

    /**
     * No replay. With no subscriber, emitted events are discarded. A slow collector can fall up to
     * 10 events behind before tryEmit fails.
     */
    private val _events = MutableSharedFlow<HotkeyEvent>(
        // Buffer so tryEmit from publish() can succeed without suspending.
        extraBufferCapacity = 10,
    )

    /** Shared event stream, collected by [GlobalHotkeyActionDispatcher]. */
    val events: SharedFlow<HotkeyEvent> = _events.asSharedFlow()

    /**
     * Publishes an event without suspending; the event is dropped if the
     * buffer is full.
     */
    fun publish(event: HotkeyEvent) {
        // The Boolean result is ignored, so callers are not told when an event is dropped.
        _events.tryEmit(event)
    }
}
