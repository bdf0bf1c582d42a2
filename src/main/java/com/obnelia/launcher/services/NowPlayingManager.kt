package com.obnelia.launcher.services

import android.content.Context
import android.content.pm.PackageManager
import android.media.session.MediaController
import android.media.session.PlaybackState
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

/**
 * Reads the active media session from [MediaNotificationListenerService] and combines it
 * with the notification listener state into a single [NowPlayingUiState] flow.
 *
 * Exposes [togglePlayPause], [skipNext], and [skipPrevious] to forward
 * transport commands to the active [MediaController].
 */
@Singleton
class NowPlayingManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val applicationScope: CoroutineScope,
) {
    private val appNameCache = mutableMapOf<String, String?>()

    /** Combined UI state derived from notification listener toggle + session state. */
    val uiState: StateFlow<NowPlayingUiState> = combine(
        MediaNotificationListenerService.isServiceEnabled,
        MediaNotificationListenerService.sessionState,
    ) { serviceEnabled, session ->
        NowPlayingUiState(
            isServiceEnabled = serviceEnabled,
            hasActiveSession = session.hasSession,
            trackTitle = session.trackTitle,
            artistName = session.artistName,
            albumName = session.albumName,
            albumArt = session.albumArt,
            isPlaying = session.isPlaying,
            durationMs = session.durationMs,
            positionMs = session.positionMs,
            sourceAppName = session.sourceAppPackage?.let(::resolveAppName),
            sourceAppPackage = session.sourceAppPackage,
            canSkipNext = session.canSkipNext,
            canSkipPrevious = session.canSkipPrevious,
            canPlay = session.canPlay,
            canPause = session.canPause,
        )
    }.stateIn(applicationScope, SharingStarted.WhileSubscribed(5000), NowPlayingUiState())

    /** Toggle play/pause on the active media session. */
    fun togglePlayPause() {
        // With no active controller the call does nothing and reports nothing.
        val controller = MediaNotificationListenerService.activeController ?: return
        // Only STATE_PLAYING counts as playing, so a null playback state, or a paused, buffering
        // or stopped one, sends play.
        if (controller.playbackState?.state == PlaybackState.STATE_PLAYING) {
            controller.transportControls.pause()
        } else {
            controller.transportControls.play()
        }
    }

    /** Skip to the next track. */
    fun skipNext() {
        // Sent without checking canSkipNext; the session decides whether to act.
        MediaNotificationListenerService.activeController?.transportControls?.skipToNext()
    }

    /** Skip to the previous track. */
    fun skipPrevious() {
        MediaNotificationListenerService.activeController?.transportControls?.skipToPrevious()
    }

    /** Resolves a package name to a human-readable app name, caching results. */
    private fun resolveAppName(packageName: String): String? =
        appNameCache.getOrPut(packageName) {
            try {
                val appInfo = context.packageManager.getApplicationInfo(packageName, 0)
                context.packageManager.getApplicationLabel(appInfo).toString()
            } catch (_: PackageManager.NameNotFoundException) {
                // An unknown or uninstalled package yields a null app name while sourceAppPackage
                // stays set.
                null
            }
        }
}
