/*
 * Events reported while a background video loads: a URI change, the first rendered frame, and
 * playback errors.
 */
package com.obnelia.launcher.ui.home.background

internal sealed interface VideoBackgroundEvent {
    data class UriChanged(val isKnownBad: Boolean) : VideoBackgroundEvent
    data object FirstFrameRendered : VideoBackgroundEvent
    data class PlaybackError(val willRetry: Boolean) : VideoBackgroundEvent
}
