package com.obnelia.launcher.audio

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.SoundPool
import android.util.Log
import androidx.compose.runtime.staticCompositionLocalOf
import com.obnelia.launcher.R
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.SoundSettingsRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.AudioEvent
import com.obnelia.launcher.managers.AppVisibilityTracker
import com.obnelia.launcher.ui.theme.AccentStyle
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * CompositionLocal for accessing SoundManager throughout the app.
 */
val LocalSoundManager =
    staticCompositionLocalOf<SoundManager> {
        // Reading LocalSoundManager with no provider throws.
        error("No SoundManager provided")
    }

internal fun isLauncherUiSoundPlaybackAllowed(isAppInteractiveOnAnyDisplay: Boolean): Boolean = isAppInteractiveOnAnyDisplay

/**
 * Sounds play only while the app is interactive on at least one display.
 */
internal fun isLauncherUiSoundPlaybackAllowed(): Boolean = isLauncherUiSoundPlaybackAllowed(AppVisibilityTracker.isAppInteractiveOnAnyDisplay())

private const val LAUNCHER_UI_SOUND_GAIN = 0.7f

/**
 * The result never exceeds 0.7. For example, a requested volume of 1.5 and a UI volume of 0.5 give
 * 1 × 0.7 × 0.5 = 0.35.
 */
internal fun calculateLauncherUiSoundPlaybackVolume(
    requestedVolume: Float,
    uiSoundVolume: Float = 1.0f,
): Float = (requestedVolume.coerceIn(0f, 1f) * LAUNCHER_UI_SOUND_GAIN * uiSoundVolume.coerceIn(0f, 1f)).coerceIn(0f, 1f)

/**
 * Manages in-app sound effects for UI interactions using the modern SoundPool API.
 * 
 * Features:
 * - Asynchronous loading with callback for immediate playback
 * - Concurrent playback of overlapping sounds
 * - Independent enabled/disabled state for each sound
 */
@Singleton
open class SoundManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val settingsRepository: SoundSettingsRepository,
    private val eventBus: AppEventBus,
    private val backgroundMusicManager: BackgroundMusicManager,
    private val appSettingsRepository: AppSettingsRepository
) {
    companion object {
        private const val TAG = "SoundManager"
        /** Minimum gap between repeated plays of the same throttled event. */
        private const val ANTI_OVERLAP_THROTTLE_MS = 25L
        /** Minimum gap between any non-Back SFX and Back. */
        private const val BACK_AFTER_ACTION_SUPPRESS_MS = 75L
        /** Minimum gap between any non-Navigation SFX and Navigation. */
        private const val NAV_AFTER_ACTION_SUPPRESS_MS = 250L
        /** Minimum gap between consecutive Navigation sounds. */
        private const val NAV_CASCADE_THROTTLE_MS = 150L
        /**
         * At most 8 sounds can sound at once across all events.
         */
        private const val MAX_STREAMS = 8
        private const val NO_STREAM = 0
    }

    // Browse-tick: one active stream, true cut/restart for each event.
    private val browseTickLock = Any()
    private var browseTickStreamId: Int = NO_STREAM

    // Timestamps used to suppress sounds played too close to others; guarded by suppressionLock.
    private val suppressionLock = Any()
    /**
     * All three timestamps start at 0. Against the epoch-based clock, the first sound of each kind
     * is never suppressed.
     */
    private var lastNavigationPlayTimeMs: Long = 0L
    private var lastNonBackPlayTimeMs: Long = 0L
    private var lastNonNavigationPlayTimeMs: Long = 0L

    /**
     * Collectors and event-bus playback run on the main thread. The duration jobs switch to IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val soundPool: SoundPool
    // Map accent style -> event -> loaded sound id
    private val classicSoundIds = mutableMapOf<SoundEvent, Int>()
    private val retroSoundIds = mutableMapOf<SoundEvent, Int>()
    private val soundIdToEvent = ConcurrentHashMap<Int, SoundEvent>()
    private val loadedSoundIds: ConcurrentHashMap.KeySetView<Int, Boolean> = ConcurrentHashMap.newKeySet()
    private val pendingVolumeByEvent = ConcurrentHashMap<SoundEvent, Float>()
    private val lastPlayTimeByEvent = ConcurrentHashMap<SoundEvent, Long>()
    private val clipDurationMsBySoundId = ConcurrentHashMap<Int, Long>()

    /**
     * These are written by main-thread collectors and read by play() on whatever thread calls it.
     * Until the first emission, Classic and 1f are used.
     */
    @Volatile
    private var cachedAccentStyle: AccentStyle = AccentStyle.Classic

    /** User Settings slider; multiplied into launcher UI SoundPool volumes. */
    @Volatile
    private var cachedUiSoundVolume: Float = 1f

    init {
        soundPool = SoundPool.Builder()
            .setMaxStreams(MAX_STREAMS)
            .setAudioAttributes(buildLauncherUiSoundAudioAttributes())
            .build()
        Log.d(TAG, "SoundManager initialized (maxStreams=$MAX_STREAMS)")

        // Set up load complete listener to track loading state and replay pending sounds
        soundPool.setOnLoadCompleteListener { _, soundId, status ->
            if (status == 0) {
                loadedSoundIds.add(soundId)
                val event = soundIdToEvent[soundId]
                Log.d(TAG, "Sound loaded (id=$soundId, event=$event)")

                if (event != null) {
                    val pendingVolume = pendingVolumeByEvent.remove(event)
                    if (pendingVolume != null) {
                        Log.d(TAG, "Replaying pending sound for event=$event at volume=$pendingVolume")
                        // The replay goes back through play(), so it rechecks the enabled flag and
                        // the suppression and throttle windows at load time. Only the volume is
                        // queued, so the replay always uses playbackRate 1.0.
                        play(event, pendingVolume)
                    }
                }
            } else {
                Log.e(TAG, "Sound failed to load (id=$soundId, status=$status)")
            }
        }

        // Keep the active accent cache warm for event-driven playback.
        scope.launch {
            appSettingsRepository.accentStyle.collect { style ->
                cachedAccentStyle = style
            }
        }
        scope.launch {
            appSettingsRepository.uiSoundVolume.collect { volume ->
                cachedUiSoundVolume = volume
            }
        }

        // Observe audio events from the event bus and play the matching sound.
        scope.launch {
            eventBus.audioEvents.collect { event ->
                when (event) {
                    AudioEvent.Navigation -> playNavigationSound()
                    AudioEvent.Selection -> playSelectionSound()
                    AudioEvent.Back -> playBackSound()
                    AudioEvent.SettingsToggle -> playSettingsSound()
                    AudioEvent.GameLaunched -> playLaunchSound()
                    AudioEvent.PlatformSwitch -> playPlatformSwitchSound()
                    AudioEvent.ScreenSwap -> playScreenSwapSound()
                    AudioEvent.GameNavigation -> playGameNavigationSound()
                    AudioEvent.PlatformEnter -> playPlatformEnterSound()
                    AudioEvent.PlatformExit -> playPlatformExitSound()
                    AudioEvent.RandomGame -> playRandomGameSound()
                }
            }
        }
        
        // Loads start only after the load-complete listener is set, so no completion can be
        // missed.
        loadSounds()
    }

    /**
     * Submits load requests for all sound effects so they can be played with low latency.
     */
    private fun loadSounds() {
        // If a registration throws, the ones before it stay registered and the rest are skipped.
        try {
            // Classic
            registerSound(AccentStyle.Classic, SoundEvent.Launch, R.raw.sound_launch)
            registerSound(AccentStyle.Classic, SoundEvent.Navigation, R.raw.sound_game_navigation)
            registerSound(AccentStyle.Classic, SoundEvent.Select, R.raw.sound_settings)
            registerSound(AccentStyle.Classic, SoundEvent.Back, R.raw.sound_settings)
            registerSound(AccentStyle.Classic, SoundEvent.Settings, R.raw.sound_settings)
            registerSound(AccentStyle.Classic, SoundEvent.PlatformSwitch, R.raw.sound_platform_switch)
            registerSound(AccentStyle.Classic, SoundEvent.TabSwitch, R.raw.sound_platform_switch)
            registerSound(AccentStyle.Classic, SoundEvent.ScreenSwap, R.raw.sound_platform_switch)
            registerSound(AccentStyle.Classic, SoundEvent.GameNavigation, R.raw.sound_game_navigation)
            registerSound(AccentStyle.Classic, SoundEvent.PlatformEnter, R.raw.sound_game_navigation)
            registerSound(AccentStyle.Classic, SoundEvent.PlatformExit, R.raw.sound_game_navigation)
            registerSound(AccentStyle.Classic, SoundEvent.RandomGame, R.raw.sound_random_game)

            // Retro
            registerSound(AccentStyle.Retro, SoundEvent.Navigation, R.raw.retro_clack_4)
            registerSound(AccentStyle.Retro, SoundEvent.Select, R.raw.retro_clack_3)
            registerSound(AccentStyle.Retro, SoundEvent.Back, R.raw.retro_clack_1)
            registerSound(AccentStyle.Retro, SoundEvent.Settings, R.raw.retro_clack_1)
            registerSound(AccentStyle.Retro, SoundEvent.PlatformSwitch, R.raw.retro_clack_2)
            registerSound(AccentStyle.Retro, SoundEvent.TabSwitch, R.raw.retro_clack_2)
            registerSound(AccentStyle.Retro, SoundEvent.ScreenSwap, R.raw.retro_clack_2)
            registerSound(AccentStyle.Retro, SoundEvent.GameNavigation, R.raw.retro_clack_4)
            registerSound(AccentStyle.Retro, SoundEvent.PlatformEnter, R.raw.retro_clack_1)
            registerSound(AccentStyle.Retro, SoundEvent.PlatformExit, R.raw.retro_clack_3)
            
            Log.d(TAG, "Sound effects load requests submitted")
        } catch (e: Exception) {
            Log.e(TAG, "Error loading sound effects", e)
        }
    }

    private fun registerSound(style: AccentStyle, event: SoundEvent, resId: Int) {
        val soundId = soundPool.load(context, resId, 1)
        // SoundPool.load returns 0 on failure, which is the same value as NO_STREAM.
        if (soundId != NO_STREAM) {
            when (style) {
                AccentStyle.Classic -> classicSoundIds[event] = soundId
                AccentStyle.Retro -> retroSoundIds[event] = soundId
            }
            soundIdToEvent[soundId] = event
            measureClipDurationAsync(soundId, resId)
            Log.d(TAG, "Registered $style/$event with resId=$resId (soundId=$soundId)")
        } else {
            Log.e(TAG, "Failed to load resource $resId for $style/$event")
        }
    }

    private fun measureClipDurationAsync(soundId: Int, resId: Int) {
        // Measuring runs on IO in parallel with the SoundPool load. A sound can be playable before
        // its duration is known.
        scope.launch(Dispatchers.IO) {
            val durationMs = runCatching {
                val retriever = MediaMetadataRetriever()
                // The retriever is released even when setDataSource or extraction throws.
                // runCatching turns any failure into null.
                try {
                    context.resources.openRawResourceFd(resId).use { afd ->
                        retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            ?.toLongOrNull()
                    }
                } finally {
                    retriever.release()
                }
            }.getOrNull()
            if (durationMs != null && durationMs > 0) {
                // Durations are keyed by soundId, so Classic and Retro are measured separately.
                // Until this job finishes, the GameNavigation check reports false.
                clipDurationMsBySoundId[soundId] = durationMs
            } else {
                Log.w(TAG, "Could not measure clip duration for soundId=$soundId")
            }
        }
    }

    /**
     * True while the last GameNavigation SFX is still estimated to be playing.
     */
    open fun isGameNavigationSoundPlaying(): Boolean {
        val soundId = soundIdFor(SoundEvent.GameNavigation) ?: return false
        val durationMs = clipDurationMsBySoundId[soundId] ?: return false
        // Only the throttled events write lastPlayTimeByEvent. The time is stored before the load
        // check and before SoundPool accepts the play, so a queued or rejected play still counts
        // as playing.
        val last = lastPlayTimeByEvent[SoundEvent.GameNavigation] ?: return false
        // Example: the clip is 120 ms long and was last played at 10000. At 10100 this returns
        // true; at 10120 it returns false. An unmeasured clip always gives false.
        return System.currentTimeMillis() - last < durationMs
    }

    /** Plays browse tick once at the list bottom edge as a lower-rate, quieter "bump". */
    open fun playBrowseEdgeBumpSound() {
        // This goes through the same GameNavigation throttle as the browse tick. It also updates
        // the time read by isGameNavigationSoundPlaying.
        play(SoundEvent.GameNavigation, volume = 0.7f, playbackRate = 0.6f)
    }

    /**
     * Plays browse tick with true cut/restart behavior:
     * stop previously active browse stream, then start a new one immediately.
     */
    open fun playBrowseTickCutRestart(playbackRate: Float = 1.0f): Boolean {
        // The lock keeps the stop of the old stream and the storing of the new id together.
        // Concurrent ticks therefore cannot leave an untracked stream running.
        synchronized(browseTickLock) {
            if (browseTickStreamId != NO_STREAM) {
                soundPool.stop(browseTickStreamId)
            }
            // If the play is dropped or rejected, this stores NO_STREAM, so the next tick has
            // nothing to stop.
            browseTickStreamId = playForStream(SoundEvent.GameNavigation, volume = 1f, playbackRate = playbackRate)
            return browseTickStreamId != NO_STREAM
        }
    }

    private fun soundIdFor(event: SoundEvent): Int? {
        val preferred = when (cachedAccentStyle) {
            AccentStyle.Classic -> classicSoundIds
            AccentStyle.Retro -> retroSoundIds
        }[event]
        // Launch and RandomGame have no Retro registration, so under Retro they fall back to the
        // Classic sound. An event missing from both maps returns null.
        return preferred ?: classicSoundIds[event]
    }

    /**
     * Checks if a specific sound effect is enabled.
     * 
     * @param event The sound event to check
     * @return true if the sound is enabled, false otherwise
     */
    fun isSoundEnabled(event: SoundEvent): Boolean {
        return settingsRepository.isSoundEnabled(event)
    }

    /**
     * Toggles a specific sound effect on or off.
     * 
     * @param event The sound event to toggle
     * @param enabled true to enable, false to disable
     */
    fun toggleSound(event: SoundEvent, enabled: Boolean) {
        settingsRepository.setSoundEnabled(event, enabled)
        Log.d(TAG, "Toggled sound $event to $enabled")
    }

    /**
     * Plays a sound effect if it is enabled.
     *
     * @param event The sound event to play
     * @param volume Playback volume (0.0 to 1.0)
     * @param playbackRate Playback rate passed to SoundPool
     * @return true if a stream was started
     */
    open fun play(event: SoundEvent, volume: Float = 1.0f, playbackRate: Float = 1.0f): Boolean =
        playForStream(event, volume, playbackRate) != NO_STREAM

    private fun playForStream(event: SoundEvent, volume: Float = 1.0f, playbackRate: Float = 1.0f): Int {
        // The global gate and the per-event toggle are checked before any timestamp is recorded,
        // so a blocked sound never suppresses others.
        if (!isLauncherUiSoundPlaybackAllowed()) return NO_STREAM
        
        if (!isSoundEnabled(event)) return NO_STREAM

        val now = System.currentTimeMillis()

        // The play is recorded before the overlap throttle, the registration check and the load
        // check run. A request dropped by any of those still restarts the Navigation and Back
        // suppression windows.
        synchronized(suppressionLock) {
            if (isSuppressedLocked(event, now)) {
                return NO_STREAM
            }
            recordPlayLocked(event, now)
        }

        // Anti-overlap throttle for high-frequency events.
        if (isOverlapThrottled(event, now)) return NO_STREAM

        val soundId = soundIdFor(event)
        
        if (soundId == null) {
            Log.w(TAG, "Sound not registered for event: $event")
            return NO_STREAM
        }

        Log.d(TAG, "Play requested for event=$event (soundId=$soundId, volume=$volume)")

        // Prevent duplicate stale pending entries. If the sound is already loaded, this must
        // never be queued because onLoadComplete has already fired for this soundId.
        pendingVolumeByEvent.remove(event)

        if (soundId !in loadedSoundIds) {
            // Queue for replay once SoundPool confirms this exact sound ID has finished loading.
            pendingVolumeByEvent[event] = volume
            Log.d(TAG, "Sound not ready yet for event: $event, will play once loaded")
            return NO_STREAM
        }

        // Every play, including a replayed pending one, uses the UI volume slider value current at
        // play time.
        val playbackVolume = calculateLauncherUiSoundPlaybackVolume(
            requestedVolume = volume,
            uiSoundVolume = cachedUiSoundVolume
        )
        return playLoadedSound(soundId, playbackVolume, playbackRate)
    }

    private fun isSuppressedLocked(event: SoundEvent, nowMs: Long): Boolean {
        // Example: Select plays at t=1000. Navigation at 1200 is dropped (200 < 250). Navigation
        // at 1300 plays. Navigation at 1400 is dropped again (100 < 150).
        if (event == SoundEvent.Navigation) {
            val sinceAnything = nowMs - lastNonNavigationPlayTimeMs
            val sinceNavigation = nowMs - lastNavigationPlayTimeMs
            if (sinceAnything < NAV_AFTER_ACTION_SUPPRESS_MS) {
                Log.d(TAG, "SFX.suppress Navigation — non-nav sound played ${sinceAnything}ms ago")
                return true
            }
            if (sinceNavigation < NAV_CASCADE_THROTTLE_MS) {
                Log.d(TAG, "SFX.suppress Navigation — prior nav sound ${sinceNavigation}ms ago (cascade throttle)")
                return true
            }
            return false
        }

        // Back is dropped within 75 ms of any other sound, including Navigation. Back never
        // suppresses Back.
        if (event == SoundEvent.Back) {
            val sinceAnything = nowMs - lastNonBackPlayTimeMs
            if (sinceAnything < BACK_AFTER_ACTION_SUPPRESS_MS) {
                Log.d(TAG, "SFX.suppress Back — other sound played ${sinceAnything}ms ago")
                return true
            }
        }

        return false
    }

    /**
     * Every event except Navigation counts as a non-navigation play, including GameNavigation and
     * the browse tick. Every event except Back counts as a non-back play.
     */
    private fun recordPlayLocked(event: SoundEvent, nowMs: Long) {
        if (event != SoundEvent.Navigation) {
            lastNonNavigationPlayTimeMs = nowMs
        }
        if (event != SoundEvent.Back) {
            lastNonBackPlayTimeMs = nowMs
        }
        if (event == SoundEvent.Navigation) {
            lastNavigationPlayTimeMs = nowMs
        }
    }

    private fun isOverlapThrottled(event: SoundEvent, nowMs: Long): Boolean {
        if (
            event != SoundEvent.GameNavigation &&
            event != SoundEvent.PlatformSwitch &&
            event != SoundEvent.TabSwitch &&
            event != SoundEvent.ScreenSwap
        ) {
            return false
        }

        // A missing entry reads as 0, so the first play of a throttled event always passes. The
        // timestamp is updated only when the play is let through.
        val lastPlayMs = lastPlayTimeByEvent[event] ?: 0L
        val delta = nowMs - lastPlayMs
        if (delta < ANTI_OVERLAP_THROTTLE_MS) {
            Log.d(TAG, "Throttling $event — only ${delta}ms since last play")
            return true
        }
        lastPlayTimeByEvent[event] = nowMs
        return false
    }

    private fun playLoadedSound(soundId: Int, volume: Float, playbackRate: Float = 1.0f): Int {

        Log.d(TAG, "SoundPool.play(id=$soundId, volume=$volume, rate=$playbackRate)")

        // SoundPool.play returns 0 when the play request is rejected.
        val streamId = soundPool.play(soundId, volume, volume, 1, 0, playbackRate)
        if (streamId == 0) {
            Log.w(TAG, "SoundPool rejected play request for id: $soundId")
        }
        return streamId
    }

    /**
     * Plays the navigation sound effect if enabled.
     * Returns whether playback was successfully requested.
     */
    open fun playNavigationSound(): Boolean {
        return play(SoundEvent.Navigation)
    }

    /**
     * Plays the selection sound effect if enabled.
     * Returns whether playback was successfully requested.
     */
    open fun playSelectionSound(): Boolean {
        return play(SoundEvent.Select)
    }

    /**
     * Plays the back button sound effect if enabled.
     * Returns whether playback was successfully requested.
     */
    open fun playBackSound(): Boolean {
        return play(SoundEvent.Back)
    }

    /**
     * Plays the settings sound effect if enabled.
     * Returns whether playback was successfully requested.
     */
    open fun playSettingsSound(): Boolean {
        return play(SoundEvent.Settings)
    }

    /**
     * Plays the launch sound effect if enabled.
     */
    open fun playLaunchSound() {
        // The music is paused without a fade before the launch sound starts.
        backgroundMusicManager.fadeOutAndPause(skipFade = true)
        play(SoundEvent.Launch)
    }

    /**
     * Plays the platform switch sound effect if enabled.
     * Returns whether playback was successfully requested.
     */
    open fun playPlatformSwitchSound(): Boolean {
        return play(SoundEvent.PlatformSwitch)
    }

    open fun playTabSwitchSound(): Boolean {
        return play(SoundEvent.TabSwitch)
    }

    /**
     * Plays the dock screen-swap sound effect if enabled.
     */
    open fun playScreenSwapSound(): Boolean {
        return play(SoundEvent.ScreenSwap)
    }

    /**
     * Plays the game navigation sound effect if enabled.
     * Returns whether playback was successfully requested.
     */
    open fun playGameNavigationSound(playbackRate: Float = 1.0f): Boolean {
        return play(SoundEvent.GameNavigation, playbackRate = playbackRate)
    }

    open fun playPlatformEnterSound(): Boolean {
        return play(SoundEvent.PlatformEnter)
    }

    open fun playPlatformExitSound(): Boolean {
        return play(SoundEvent.PlatformExit)
    }

    /**
     * Plays the Random Game-press sound effect if enabled, pausing background music first.
     * No-op if this SFX is toggled off in sound settings.
     */
    open fun playRandomGameSound() {
        // The toggle is checked first so a disabled RandomGame sound leaves the music playing.
        // Launch pauses the music even when its sound is disabled.
        if (!isSoundEnabled(SoundEvent.RandomGame)) return
        backgroundMusicManager.fadeOutAndPause(skipFade = true)
        play(SoundEvent.RandomGame)
    }

    /**
     * Resumes background music if needed.
     */
    fun resumeBackgroundMusic() {
        backgroundMusicManager.resumeIfNeeded()
    }

    /**
     * Releases all resources held by the SoundPool.
     * Should be called when the manager is no longer needed.
     */
    fun release() {
        // Cancelling the scope first stops the collectors and any pending duration jobs before the
        // pool is released.
        scope.cancel()
        soundPool.release()
        classicSoundIds.clear()
        retroSoundIds.clear()
        soundIdToEvent.clear()
        loadedSoundIds.clear()
        pendingVolumeByEvent.clear()
        Log.d(TAG, "SoundManager released")
    }
}
