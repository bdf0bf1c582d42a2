package com.obnelia.launcher.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Process-local holder for the pending external-nav request. It keeps a
// single pending slot, which the consumer clears as soon as it is performed.
object ExternalNavRequests {
    /**
     * Compose snapshot state, so readers of pending recompose when it changes.
     */
    var pending: ExternalNavRequest? by mutableStateOf(null)
        private set

    /**
     * Overwrites any unconsumed request, so only the latest one is kept.
     */
    fun request(request: ExternalNavRequest) {
        pending = request
    }

    // Clear the pending slot only if it is still the intent the consumer
    // just performed. Identity-based compare so an A-B-A sequence (clear
    // arrives after a newer request replaced the slot) is a no-op.
    fun consume(request: ExternalNavRequest) {
        if (pending === request) pending = null
    }
}
