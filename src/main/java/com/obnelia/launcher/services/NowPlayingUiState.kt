package com.obnelia.launcher.services

import android.graphics.Bitmap

/** UI-layer representation of the currently playing media, combined with service status. */
data class NowPlayingUiState(
    val isServiceEnabled: Boolean = false,
    val hasActiveSession: Boolean = false,
    val trackTitle: String? = null,
    val artistName: String? = null,
    val albumName: String? = null,
    val albumArt: Bitmap? = null,
    val isPlaying: Boolean = false,
    val durationMs: Long = 0L,
    val positionMs: Long = 0L,
    val sourceAppName: String? = null,
    val sourceAppPackage: String? = null,
    val canSkipNext: Boolean = false,
    val canSkipPrevious: Boolean = false,
    val canPlay: Boolean = false,
    val canPause: Boolean = false,
)
