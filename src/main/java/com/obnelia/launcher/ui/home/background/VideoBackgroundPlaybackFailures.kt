package com.obnelia.launcher.ui.home.background

/**
 * Process-local record of playback failures per URI. A URI counts as known bad once it has
 * three recorded failures.
 */
internal object VideoBackgroundPlaybackFailures {
    /**
     * Reassigned on every change, never mutated in place; every access goes through a synchronized
     * member.
     */
    private var failureStrikes: Map<String, Int> = emptyMap()

    @Synchronized
    fun isKnownBad(uri: String): Boolean = (failureStrikes[uri] ?: 0) >= 3

    @Synchronized
    fun record(uri: String) {
        failureStrikes = recordVideoFailure(failureStrikes, uri, 64)
    }

    @Synchronized
    fun clear(uri: String) {
        failureStrikes = failureStrikes - uri
    }

    @Synchronized
    fun reset() {
        failureStrikes = emptyMap()
    }
}
