/*
 * Tracks system-wide media sessions through a notification listener and publishes the chosen one
 * as a shared snapshot. On connect the service gets the MediaSessionManager, subscribes to
 * active-session changes and seeds tracking with the current sessions. Each tracked session gets a
 * callback whose metadata or playback changes trigger a fresh pick through selectBestSession. The
 * picked controller becomes a MediaSessionState in the companion's StateFlows and is cached in
 * activeController, so readers observe process-wide state rather than the service instance.
 * Disconnect and destroy remove the listener and every callback, and disconnect also resets the
 * state.
 */
package com.obnelia.launcher.services

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Selects the best media session from a list of controllers.
 * Priority: 1) Playing, 2) Paused, 3) Buffering, 4) Any with metadata, 5) null.
 */
fun selectBestSession(controllers: List<MediaController>): MediaController? {
    if (controllers.isEmpty()) return null
    // Each tier scans the whole list, so a higher tier wins regardless of position, and list order
    // breaks ties within a tier. For example, with [paused X, buffering Y, paused Z], X is
    // returned. If no controller matches any tier, including having metadata, the result is null.
    return controllers.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }
        ?: controllers.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PAUSED }
        ?: controllers.firstOrNull { it.playbackState?.state == PlaybackState.STATE_BUFFERING }
        ?: controllers.firstOrNull { it.metadata != null }
}

/**
 * NotificationListenerService that tracks active MediaSessions system-wide.
 * Provides [isServiceEnabled], [sessionState] with the media session metadata,
 * and the currently selected controller via [activeController].
 */
class MediaNotificationListenerService : NotificationListenerService() {

    /**
     * Session callbacks are registered with this handler, so their reevaluations run on the main
     * thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private var mediaSessionManager: MediaSessionManager? = null

    /** Maps session token -> (controller, callback) for all tracked sessions */
    private val trackedCallbacks = mutableMapOf<MediaSession.Token, Pair<MediaController, MediaController.Callback>>()

    /**
     * A null list from the system is treated as empty, which drops every tracked session and
     * clears the published state.
     */
    private val sessionsChangedListener =
        MediaSessionManager.OnActiveSessionsChangedListener { controllers ->
            onActiveSessionsUpdated(controllers ?: emptyList())
        }

    private var myComponentName: ComponentName? = null

    override fun onListenerConnected() {
        _isServiceEnabled.value = true

        // The safe cast leaves msm null if the service is unavailable; then no listener is
        // registered, the initial list is empty and the state is cleared.
        val msm = getSystemService(Context.MEDIA_SESSION_SERVICE) as? MediaSessionManager
        mediaSessionManager = msm

        val componentName = ComponentName(this, MediaNotificationListenerService::class.java)
        myComponentName = componentName

        // Registering before querying the initial sessions means a change that happens in between
        // is still delivered.
        msm?.addOnActiveSessionsChangedListener(sessionsChangedListener, componentName)

        // Get initial sessions
        val controllers = msm?.getActiveSessions(componentName) ?: emptyList()
        onActiveSessionsUpdated(controllers)
    }

    override fun onListenerDisconnected() {
        _isServiceEnabled.value = false

        // The listener is removed first, so no late update re-registers callbacks after they have
        // been unregistered.
        mediaSessionManager?.removeOnActiveSessionsChangedListener(sessionsChangedListener)
        unregisterAllCallbacks()
        myComponentName = null
        mediaSessionManager = null

        clearSession()
    }

    /**
     * Diffs the reported list against tracked tokens. With {A, B} tracked and [B, C] reported, A's
     * callback is unregistered and removed, B is left alone, C is registered, and the pick runs
     * over {B, C}.
     */
    private fun onActiveSessionsUpdated(controllers: List<MediaController>) {
        val newTokens = controllers.map { it.sessionToken }.toSet()

        // Unregister callbacks for sessions that are gone
        val removedTokens = trackedCallbacks.keys.filter { it !in newTokens }
        for (token in removedTokens) {
            val (oldController, oldCallback) = trackedCallbacks.remove(token) ?: continue
            oldController.unregisterCallback(oldCallback)
        }

        // Register callbacks for new sessions
        for (controller in controllers) {
            if (controller.sessionToken in trackedCallbacks) continue
            val callback = object : MediaController.Callback() {
                override fun onMetadataChanged(metadata: MediaMetadata?) {
                    reevaluateBestSession()
                }
                override fun onPlaybackStateChanged(state: PlaybackState?) {
                    reevaluateBestSession()
                }
            }
            controller.registerCallback(callback, mainHandler)
            trackedCallbacks[controller.sessionToken] = controller to callback
        }

        // Re-evaluate the best session after any tracked session changed
        reevaluateBestSession()
    }

    /**
     * Chooses from the tracked map rather than the last reported list. mutableMapOf keeps
     * insertion order, so earlier-tracked sessions win ties within a tier.
     */
    private fun reevaluateBestSession() {
        val controllers = trackedCallbacks.values.map { it.first }
        val best = selectBestSession(controllers)
        if (best != null) {
            updateSession(best)
        } else {
            clearSession()
        }
    }

    private fun unregisterAllCallbacks() {
        for ((controller, callback) in trackedCallbacks.values) {
            controller.unregisterCallback(callback)
        }
        trackedCallbacks.clear()
    }

    /**
     * Unlike disconnect, this leaves sessionState and activeController holding their last values.
     */
    override fun onDestroy() {
        mediaSessionManager?.removeOnActiveSessionsChangedListener(sessionsChangedListener)
        unregisterAllCallbacks()
        _isServiceEnabled.value = false
        super.onDestroy()
    }

    /**
     * These flows live in the companion, so they outlive any single service instance and are
     * shared across the process.
     */
    companion object {
        private val _isServiceEnabled = MutableStateFlow(false)
        val isServiceEnabled: StateFlow<Boolean> =
            _isServiceEnabled.asStateFlow()

        private val _sessionState = MutableStateFlow(MediaSessionState())
        val sessionState: StateFlow<MediaSessionState> =
            _sessionState.asStateFlow()

        /**
         * Cached reference to the currently active [MediaController].
         * Updated by this service whenever the best session changes.
         */
        @Volatile
        internal var activeController: MediaController? = null
            private set

        /** Maximum dimension (width/height) for album art. */
        private const val MAX_ALBUM_ART_DIMENSION = 300

        /**
         * activeController is assigned before the new state is emitted, so a collector reacting to
         * the state finds the matching controller. Capabilities come from the actions bitmask:
         * with actions = ACTION_PLAY or ACTION_PAUSE, canPlay and canPause are true and both skip
         * flags are false.
         */
        private fun updateSession(controller: MediaController) {
            val metadata = controller.metadata
            val playbackState = controller.playbackState
            val advertisedActions = playbackState?.actions ?: 0L

            // getLong yields 0 for a missing key. The takeIf below also maps negative durations to
            // 0, and the position is clamped so an unknown position of -1 becomes 0.
            val rawDuration = metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L

            activeController = controller
            _sessionState.value = MediaSessionState(
                hasSession = true,
                trackTitle = metadata?.getString(MediaMetadata.METADATA_KEY_TITLE),
                artistName = metadata?.getString(MediaMetadata.METADATA_KEY_ARTIST)
                    ?: metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST),
                albumName = metadata?.getString(MediaMetadata.METADATA_KEY_ALBUM),
                albumArt = metadata?.let { extractScaledAlbumArt(it) },
                isPlaying = playbackState?.state == PlaybackState.STATE_PLAYING,
                durationMs = rawDuration.takeIf { it > 0 } ?: 0L,
                positionMs = (playbackState?.position ?: 0L).coerceAtLeast(0L),
                sourceAppPackage = controller.packageName,
                canSkipNext = advertisedActions and PlaybackState.ACTION_SKIP_TO_NEXT != 0L,
                canSkipPrevious = advertisedActions and PlaybackState.ACTION_SKIP_TO_PREVIOUS != 0L,
                canPlay = advertisedActions and PlaybackState.ACTION_PLAY != 0L,
                canPause = advertisedActions and PlaybackState.ACTION_PAUSE != 0L,
                state = playbackState?.state ?: PlaybackState.STATE_NONE,
            )
        }

        /**
         * Extracts album art from metadata and scales it down.
         * Prefers ALBUM_ART, falls back to ART.
         */
        private fun extractScaledAlbumArt(metadata: MediaMetadata): Bitmap? {
            // Prefers album art and falls back to the general art key; with neither present there
            // is no bitmap.
            val raw = metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
                ?: metadata.getBitmap(MediaMetadata.METADATA_KEY_ART)
                ?: return null

            // Art that already fits within the limit on both sides is returned as is, without
            // copying.
            return if (raw.width <= MAX_ALBUM_ART_DIMENSION &&
                raw.height <= MAX_ALBUM_ART_DIMENSION
            ) {
                raw
            } else {
                // Scales by the longer side to keep the aspect ratio: 1200x800 gives scale 0.25
                // and a 300x200 result, with fractional sizes truncated by toInt.
                val scale = MAX_ALBUM_ART_DIMENSION.toFloat() / maxOf(raw.width, raw.height)
                Bitmap.createScaledBitmap(
                    raw,
                    (raw.width * scale).toInt(),
                    (raw.height * scale).toInt(),
                    true
                )
            }
        }

        /**
         * Resets session state and clears the cached controller reference.
         * Called when no active media session is available.
         */
        private fun clearSession() {
            activeController = null
            _sessionState.value = MediaSessionState()
        }

        /**
         * Check if notification listener is enabled for this app.
         * Uses ComponentName flattening for the comparison.
         */
        fun isNotificationListenerEnabled(context: Context): Boolean {
            // Does a plain substring check of this component's flattened name against the secure
            // setting that lists enabled listeners. It returns false when that setting is absent.
            val expected = ComponentName(
                context,
                MediaNotificationListenerService::class.java
            )
            val enabledListeners = android.provider.Settings.Secure.getString(
                context.contentResolver,
                "enabled_notification_listeners"
            ) ?: return false
            return enabledListeners.contains(expected.flattenToString())
        }
    }
}
