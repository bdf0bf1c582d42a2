package com.obnelia.launcher.webupload

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Broadcast channel letting the web-upload server signal that a platform's content has changed.
 * Events are strings of the form `platform:<platformId>`.
 */
@Singleton
class WebUploadEvents @Inject constructor() {
    /**
     * With no replay, events emitted while nobody collects are lost; the 32-slot buffer absorbs
     * bursts for slow collectors.
     */
    private val _events = MutableSharedFlow<String>(extraBufferCapacity = 32)
    val events: SharedFlow<String> = _events.asSharedFlow()

    fun emitPlatformUpdated(platformId: String) {
        // tryEmit never suspends; its false result is ignored, so an update is dropped once the
        // buffer is full.
        _events.tryEmit(PLATFORM_PREFIX + platformId)
    }

    companion object {
        const val PLATFORM_PREFIX = "platform:"
    }
}
