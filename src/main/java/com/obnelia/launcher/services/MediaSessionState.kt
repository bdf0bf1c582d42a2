package com.obnelia.launcher.services

import android.graphics.Bitmap
import android.media.session.PlaybackState

/**
 * Immutable snapshot of the currently active media session metadata.
 * When [hasSession] is false, all nullable fields are null and [isPlaying] is false.
 * [positionMs] is the last-reported playback position.
 */
data class MediaSessionState(
    val hasSession: Boolean = false,
    val trackTitle: String? = null,
    val artistName: String? = null,
    val albumName: String? = null,
    val albumArt: Bitmap? = null,
    val isPlaying: Boolean = false,
    val durationMs: Long = 0L,
    val positionMs: Long = 0L,
    val sourceAppPackage: String? = null,
    val canSkipNext: Boolean = false,
    val canSkipPrevious: Boolean = false,
    val canPlay: Boolean = false,
    val canPause: Boolean = false,
    /** The session's PlaybackState state constant (STATE_NONE without a session). */
    val state: Int = PlaybackState.STATE_NONE,
)
