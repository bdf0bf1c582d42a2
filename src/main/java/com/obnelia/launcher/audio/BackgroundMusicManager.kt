/*
 * Plays one background music track for the launcher through MediaPlayer. The track is the focused
 * game's override, else the focused platform's override, else the global setting, and a change of
 * track is crossfaded. start() connects settings flows, focus flows, activity lifecycle callbacks
 * and external media-session state to applySettings, requestPlayback, pausePlayback and the fade
 * routines. Two player slots are shared: activeState is the player being heard, and
 * transitionState is a player being prepared or faded in, which is later promoted into the active
 * slot. Playback positions are remembered per URI, so a track resumes where it left off unless a
 * restart on refocus was requested.
 */
package com.obnelia.launcher.audio

import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.content.Context
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.managers.AppVisibilityTracker
import com.obnelia.launcher.services.MediaNotificationListenerService
import com.obnelia.launcher.services.MediaSessionState
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * start() must be called once before settings, focus or lifecycle changes have any effect. The
 * setters below only update flows that start() collects.
 */
@Singleton
class BackgroundMusicManager @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val appSettingsRepository: AppSettingsRepository,
    internal val platformRepository: PlatformRepository,
    internal val romRepository: RomRepository,
    private val applicationScope: CoroutineScope
) {

    /**
     * Holds one MediaPlayer and the URI it was opened with. startPositionMs is where
     * seekToStartPosition moves the player after a crossfade's silent start. prepared is set only
     * by the prepared listener, and the start and pause paths check it first.
     */
    private data class PlayerState(
        val player: MediaPlayer,
        val uri: String,
        val startPositionMs: Int,
        var prepared: Boolean = false
    )

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Built on the first focus request and then reused, so abandonAudioFocus releases the same
     * request that was granted.
     */
    private var audioFocusRequest: AudioFocusRequest? = null
    /**
     * Makes start() run only once, so the callbacks and collectors are registered a single time.
     */
    private var started = false
    /**
     * The last interactivity value accepted by handleForegroundChange. shouldPlay requires it to
     * be true.
     */
    private var isInForeground = false

    /**
     * The player being heard. It is set to a player only by promoteTransition or by a crossfade
     * that completes, and it is cleared when that player is released.
     */
    private var activeState: PlayerState? = null
    /**
     * A player prepared or faded in for desiredUri. It is null when no change of track is pending.
     */
    private var transitionState: PlayerState? = null

    /**
     * The volume from settings, before volumeMultiplier is applied. Crossfades ramp up to it, and
     * restores return to it.
     */
    private var targetVolume = DEFAULT_VOLUME
    /**
     * The current level of the active player. Fades and sound-cue ducking lower it step by step,
     * so it can sit below targetVolume.
     */
    private var activeVolume = DEFAULT_VOLUME
    /**
     * The incoming player's level during a crossfade. It is 0 at all other times.
     */
    private var transitionVolume = 0f
    /**
     * Set when a fade has lowered activeVolume before a pause or release. While it is true,
     * applySettings leaves the players alone and newly prepared players do not start.
     * restoreVolumesAfterPause resets it.
     */
    private var needsVolumeRestore = false
    private var fadeJob: Job? = null
    private var crossfadeJob: Job? = null
    /**
     * The URI playback should reach. Each crossfade step gives up once this no longer matches the
     * incoming player's URI.
     */
    private var desiredUri: String? = null
    private var desiredLooping = true
    /**
     * Equals 1 normally and DUCK_VOLUME_MULTIPLIER while another app ducks us. applyVolume scales
     * every level by it, so 0.5 becomes 0.15 while ducked.
     */
    internal var volumeMultiplier = 1f

    /**
     * This map is access-ordered, so reading a URI's entry moves it to the end. Its first entry is
     * therefore the least recently used one, which storePlaybackPosition evicts once more than 128
     * URIs are stored.
     */
    private val resumePositionsMs = LinkedHashMap<String, Int>(MAX_RESUME_POSITIONS, 0.75f, true)
    /**
     * URIs whose next prepared player should start from zero instead of from a stored position.
     * startTransition consumes each entry once.
     */
    private val pendingRestartUris = mutableSetOf<String>()

    /**
     * These two overrides feed the settings combine. Each is cleared as soon as focus changes and
     * refilled after the configured delay.
     */
    internal val platformOverrideUri = MutableStateFlow<String?>(null)
    internal val gameOverrideUri = MutableStateFlow<String?>(null)
    internal val focusedPlatformId = MutableStateFlow<String?>(null)
    internal val focusedGame = MutableStateFlow<FocusedGameKey?>(null)
    /**
     * A counter bumped only to make the game-override collector run again for an unchanged key.
     */
    private val gameOverrideRefreshToken = MutableStateFlow(0L)

    /**
     * Starting, stopping or destroying any activity re-reads whether the app is interactive on the
     * main display. Resuming an activity also retries playback.
     */
    private val activityCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
            syncForegroundWithMainDisplayInteractivity()
        }

        override fun onActivityResumed(activity: Activity) {
            syncForegroundWithMainDisplayInteractivity()
            resumeIfNeeded()
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            syncForegroundWithMainDisplayInteractivity()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            syncForegroundWithMainDisplayInteractivity()
        }
    }

    /**
     * Each focus change is handled on the main dispatcher, next to the other player operations. A
     * loss pauses playback but keeps the focus request, so that a later AUDIOFOCUS_GAIN can clear
     * ducking and resume.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        applicationScope.launch(Dispatchers.Main.immediate) {
            when (focusChange) {
                AudioManager.AUDIOFOCUS_GAIN -> {
                    volumeMultiplier = 1f
                    updateActiveVolumes()
                    requestPlayback()
                }
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> {
                    volumeMultiplier = DUCK_VOLUME_MULTIPLIER
                    updateActiveVolumes()
                }
                AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                    pausePlayback(immediate = true, abandonFocus = false)
                }
            }
        }
    }

    fun start() {
        if (started) return
        started = true
        // The callbacks only fire on later activity transitions, so the foreground state is read
        // once here as well.
        val application = context.applicationContext as? Application
        application?.registerActivityLifecycleCallbacks(activityCallbacks)
        syncForegroundWithMainDisplayInteractivity()

        applicationScope.launch(Dispatchers.Main) {
            // Six flows are combined, which is more than the typed combine overloads take, so the
            // array form is used. Indexes follow the order of the arguments.
            combine<Any?, MusicSettings>(
                appSettingsRepository.backgroundMusicEnabled,
                appSettingsRepository.backgroundMusicUri,
                appSettingsRepository.backgroundMusicVolume,
                appSettingsRepository.backgroundMusicLooping,
                platformOverrideUri,
                gameOverrideUri
            ) { values: Array<Any?> ->
                val enabled = values[0] as Boolean
                val globalUri = values[1] as String?
                val volume = values[2] as Float
                val looping = values[3] as Boolean
                // The game override wins, then the platform override, then the global URI. For
                // example, no game override and a platform override "p" gives "p".
                val platformOverride = values[4] as String?
                val gameOverride = values[5] as String?
                MusicSettings(
                    enabled = enabled,
                    effectiveUri = gameOverride ?: platformOverride ?: globalUri,
                    volume = volume,
                    looping = looping
                )
            }.collect { settings ->
                applySettings(settings)
            }
        }

        // collectLatest cancels a pending delay whenever the platform or the delay setting
        // changes. Only a platform that is still focused after the wait has its override looked
        // up.
        applicationScope.launch(Dispatchers.Main) {
            combine(
                focusedPlatformId,
                appSettingsRepository.backgroundMusicOverrideDelaySeconds
            ) { platformId, delaySeconds ->
                platformId to delaySeconds
            }.collectLatest { (platformId, delaySeconds) ->
                platformOverrideUri.value = null
                // The override was cleared just above, so during the delay the music falls back to
                // the game or global URI.
                if (!platformId.isNullOrBlank()) {
                    if (delaySeconds > 0) {
                        // A delay setting of 2 waits 2000 ms.
                        delay((delaySeconds * 1000L).toLong())
                    }
                    // Focus may have moved while the delay suspended. A stale lookup is skipped,
                    // even though collectLatest would normally cancel it.
                    if (focusedPlatformId.value == platformId) {
                        val platform = platformRepository.getPlatformById(platformId)
                        val override = platform?.backgroundMusicUri?.takeIf { it.isNotBlank() }
                        platformOverrideUri.value = override
                        // When the restart setting is on, refocusing a platform can rewind its
                        // override track or mark it to restart.
                        onOverrideRefocused(
                            override,
                            appSettingsRepository.backgroundMusicRestartPlatformOnFocus.value
                        )
                    }
                }
            }
        }

        // Works like the platform collector, but for the focused game. Bumping the refresh token
        // re-runs the lookup for the same key, for example after a ROM's music setting is edited.
        applicationScope.launch(Dispatchers.Main) {
            combine(
                focusedGame,
                appSettingsRepository.backgroundMusicOverrideDelaySeconds,
                gameOverrideRefreshToken
            ) { gameKey, delaySeconds, _ ->
                gameKey to delaySeconds
            }.collectLatest { (gameKey, delaySeconds) ->
                gameOverrideUri.value = null
                if (gameKey != null) {
                    if (delaySeconds > 0) {
                        delay((delaySeconds * 1000L).toLong())
                    }
                    if (focusedGame.value == gameKey) {
                        // A ROM returned for another platform is ignored, so its music is not
                        // applied.
                        val rom = romRepository.getRomById(gameKey.romId, gameKey.platformId)
                            ?.takeIf { it.platformId == gameKey.platformId }
                        gameOverrideUri.value = rom?.backgroundMusicUri?.takeIf { it.isNotBlank() }
                    }
                }
            }
        }

        applicationScope.launch(Dispatchers.Main) {
            var hasReceivedInitialState = false
            // Buffering, fast-forwarding and rewinding count as external media being active, just
            // as playing does.
            MediaNotificationListenerService.sessionState
                .map { state: MediaSessionState ->
                    state.isPlaying ||
                        state.state == PlaybackState.STATE_BUFFERING ||
                        state.state == PlaybackState.STATE_FAST_FORWARDING ||
                        state.state == PlaybackState.STATE_REWINDING
                }
                .distinctUntilChanged()
                .collectLatest { mediaPlaying ->
                    val shouldSkipInitialState = !hasReceivedInitialState
                    hasReceivedInitialState = true
                    // The first value describes whatever was playing when collection began. It is
                    // skipped so that starting up neither pauses nor resumes our music.
                    if (shouldSkipInitialState) {
                        return@collectLatest
                    }
                    if (mediaPlaying) {
                        // Other media started, so our player pauses at once. Focus is abandoned by
                        // default.
                        pausePlayback(immediate = true)
                    } else {
                        // Our music comes back 1500 ms after other media stops. If that media
                        // starts again within the wait, collectLatest cancels the resume.
                        delay(EXTERNAL_MEDIA_RESUME_DELAY_MS)
                        requestPlayback()
                    }
                }
        }
    }

    fun setFocusedPlatformId(platformId: String?) {
        focusedPlatformId.value = platformId
    }

    fun setFocusedGame(romId: String?, platformId: String?) {
        val previous = focusedGame.value
        // A blank or missing id on either side means no game is focused.
        val nextFocusedGame = if (romId.isNullOrBlank() || platformId.isNullOrBlank()) {
            null
        } else {
            FocusedGameKey(romId = romId, platformId = platformId)
        }
        focusedGame.value = nextFocusedGame
        // Leaving a game and returning to the platform it belongs to counts as refocusing that
        // platform's override, so a restart on focus can apply again.
        if (nextFocusedGame == null && previous != null && previous.platformId == focusedPlatformId.value) {
            onOverrideRefocused(
                overrideUri = platformOverrideUri.value,
                restartEnabled = appSettingsRepository.backgroundMusicRestartPlatformOnFocus.value
            )
        }
    }

    fun refreshFocusedGameOverride() {
        // Only the change of value matters. It makes the game collector look up the ROM again.
        gameOverrideRefreshToken.value += 1
    }

    /**
     * Does nothing unless the app is interactive, music is enabled and a URI is chosen. A paused
     * prepared player is restored to full volume and started again. With no prepared active
     * player, a new player is prepared for desiredUri.
     */
    fun resumeIfNeeded() {
        if (!shouldPlay()) return
        val activeState = activeState
        if (activeState != null && activeState.prepared) {
            // A player in a bad state can throw on isPlaying. That is treated as not playing.
            val isPlaying = runCatching { activeState.player.isPlaying }.getOrDefault(false)
            if (!isPlaying) {
                restoreVolumesAfterPause()
                requestPlayback()
            }
        } else if (!desiredUri.isNullOrBlank()) {
            startTransition(
                MusicSettings(
                    enabled = true,
                    effectiveUri = desiredUri,
                    volume = targetVolume,
                    looping = desiredLooping
                )
            )
        }
    }

    /**
     * Stops any running fade or crossfade, then promotes a prepared transition so that the track
     * being switched to is the one paused. With resumeIfForeground, playback comes back after
     * AUTO_RESUME_DELAY_MS if the app is still interactive.
     */
    fun fadeOutAndPause(resumeIfForeground: Boolean = false, duckBeforeFade: Boolean = false, skipFade: Boolean = false) {
        fadeJob?.cancel()
        crossfadeJob?.cancel()
        commitTransitionIfReady()
        if (skipFade) {
            // Paused at once at its current volume, so there is nothing to restore on resume.
            needsVolumeRestore = false
            pausePlayback(immediate = true)
            return
        }
        if (duckBeforeFade) {
            // Lowers the volume at once before the fade starts, so the fade begins from the ducked
            // level.
            duckActiveMusicForSoundCue()
        }
        fadeJob = applicationScope.launch(Dispatchers.Main) {
            val currentState = activeState
            // Nothing audible to fade, so the player is paused directly and no volume restore is
            // needed.
            if (currentState == null || !currentState.prepared) {
                needsVolumeRestore = false
                pausePlayback(immediate = true)
                return@launch
            }

            // Marks the lowered volume for restoring, so that the next resume starts at
            // targetVolume and not at 0.
            needsVolumeRestore = true
            val fadeFromVolume = activeVolume
            val fadeSteps = FADE_STEPS
            // 300 ms over 6 steps gives 50 ms per step. From 0.6, the volume goes 0.5, 0.4, 0.3,
            // 0.2, 0.1 and finally 0.
            val stepDelay = FADE_OUT_DURATION_MS / fadeSteps
            repeat(fadeSteps) { step ->
                val fraction = (step + 1) / fadeSteps.toFloat()
                activeVolume = fadeFromVolume * (1f - fraction)
                applyVolume(currentState.player, activeVolume)
                delay(stepDelay)
            }

            if (!isActive) return@launch
            // pausePlayback cancels fadeJob, which is this coroutine. The field is cleared during
            // the call so the pause does not cancel itself. It is then put back so a later caller
            // can still cancel the auto-resume wait.
            val runningFadeJob = fadeJob
            fadeJob = null
            pausePlayback(immediate = true)
            fadeJob = runningFadeJob
            if (!resumeIfForeground) return@launch
            delay(AUTO_RESUME_DELAY_MS)
            // Checked again after the wait, because the app may have left the main display or
            // music may have been disabled.
            if (shouldAutoResumeAfterPause()) {
                requestPlayback()
            }
        }
    }

    /**
     * Caps the active volume at 35% of the target, for example 0.5 × 0.35 = 0.175. A level already
     * below that is left as it is.
     */
    private fun duckActiveMusicForSoundCue() {
        val currentState = activeState
        if (currentState == null || !currentState.prepared) return

        activeVolume = minOf(activeVolume, targetVolume * SOUND_CUE_DUCK_VOLUME_MULTIPLIER)
        applyVolume(currentState.player, activeVolume)
    }

    private fun handleForegroundChange(isForeground: Boolean) {
        // Repeated lifecycle callbacks report the same state, so only real changes act.
        if (isInForeground == isForeground) return
        isInForeground = isForeground
        if (isForeground) {
            fadeJob?.cancel()
            fadeJob = null
            restoreVolumesAfterPause()
            // The previous background transition released every player. A fresh player is
            // prepared, resuming from the stored position.
            if (activeState == null && !desiredUri.isNullOrBlank()) {
                startTransition(
                    MusicSettings(
                        enabled = true,
                        effectiveUri = desiredUri,
                        volume = targetVolume,
                        looping = desiredLooping
                    )
                )
            } else {
                requestPlayback()
            }
        } else {
            // Leaving the foreground fades out and releases the players entirely, instead of
            // pausing them.
            fadeOutAndRelease()
        }
    }

    private fun syncForegroundWithMainDisplayInteractivity() {
        handleForegroundChange(AppVisibilityTracker.isAppInteractiveOnMainDisplay())
    }

    /**
     * Works like the fade in fadeOutAndPause, but ends by storing the track position and releasing
     * both players. A later foreground return therefore prepares the track anew and seeks back to
     * where it stopped.
     */
    private fun fadeOutAndRelease() {
        fadeJob?.cancel()
        crossfadeJob?.cancel()
        commitTransitionIfReady()
        fadeJob = applicationScope.launch(Dispatchers.Main) {
            val currentState = activeState
            if (currentState == null || !currentState.prepared) {
                needsVolumeRestore = false
                releaseAllPlayers()
                return@launch
            }
            needsVolumeRestore = true
            val fadeFromVolume = activeVolume
            val fadeSteps = FADE_STEPS
            val stepDelay = FADE_OUT_DURATION_MS / fadeSteps
            repeat(fadeSteps) { step ->
                val fraction = (step + 1) / fadeSteps.toFloat()
                activeVolume = fadeFromVolume * (1f - fraction)
                applyVolume(currentState.player, activeVolume)
                delay(stepDelay)
            }
            // A cancelled fade leaves the players to whatever cancelled it.
            if (!isActive) return@launch
            storePlaybackPosition(currentState)
            releaseAllPlayers()
        }
    }

    /**
     * Receives every combined settings change. It records the desired URI, volume and looping for
     * later resumes, then either stops everything, adjusts the current track, or prepares a new
     * one.
     */
    internal fun applySettings(settings: MusicSettings) {
        targetVolume = settings.volume
        desiredUri = settings.effectiveUri
        desiredLooping = settings.looping
        applyLooping(settings.looping)

        val pendingTransition = transitionState
        // A transition toward a URI that is no longer wanted is dropped before anything else
        // happens.
        if (pendingTransition != null && pendingTransition.uri != settings.effectiveUri) {
            crossfadeJob?.cancel()
            releaseState(pendingTransition)
            transitionState = null
            transitionVolume = 0f
        }

        // Disabling music or choosing no URI releases both players and forgets desiredUri. Nothing
        // plays until a URI is set again.
        if (!settings.enabled || settings.effectiveUri.isNullOrBlank()) {
            pausePlayback(immediate = true)
            releaseAllPlayers()
            desiredUri = null
            needsVolumeRestore = false
            return
        }

        // During a paused fade, only the desired values above are recorded. The resume path
        // applies them.
        if (needsVolumeRestore) return

        val currentState = activeState
        // Same track: the change is only a new volume, or a foreground or background switch.
        if (currentState?.uri == settings.effectiveUri) {
            updateActiveVolume(targetVolume)
            if (isInForeground) requestPlayback() else pausePlayback(immediate = true)
            return
        }

        // Try to reuse a prepared transition player for the target URI
        startTransition(settings)
    }

    /**
     * Requires the app to be interactive, music to be enabled in settings, and a URI to be chosen.
     */
    private fun shouldPlay(): Boolean {
        return isInForeground &&
            appSettingsRepository.backgroundMusicEnabled.value &&
            !desiredUri.isNullOrBlank()
    }

    /**
     * Also re-reads the display interactivity directly, since the cached foreground flag may lag
     * behind after a delay.
     */
    private fun shouldAutoResumeAfterPause(): Boolean {
        return shouldPlay() && AppVisibilityTracker.isAppInteractiveOnMainDisplay()
    }

    private fun startTransition(settings: MusicSettings) {
        val targetUri = settings.effectiveUri ?: return
        // When switching away from a track, its position is saved so that coming back to it later
        // resumes there.
        if (activeState?.uri != null && activeState?.uri != targetUri) {
            activeState?.let { storePlaybackPosition(it) }
        }
        // A player already preparing or fading in for this URI is kept, which avoids restarting
        // the preparation.
        if (transitionState?.uri == targetUri) return

        crossfadeJob?.cancel()
        transitionState?.let { releaseState(it) }
        transitionState = null
        transitionVolume = 0f

        // remove returns true only if a restart was pending. resolveStartSeekMs then gives null,
        // so the new player starts at 0 without seeking.
        val shouldRestart = pendingRestartUris.remove(targetUri)
        val startPositionMs = preparePlayer(targetUri, resolveStartSeekMs(resumePositionsMs[targetUri], shouldRestart))
        // A null result means the data source could not be set or prepareAsync threw. The
        // transition slot then stays empty.
        if (startPositionMs != null) {
            transitionState = startPositionMs
        }
    }

    /**
     * Called when a crossfade is abandoned after the old player was already released. It prepares
     * desiredUri again so that music does not stay silent.
     */
    private fun recoverFromLostHandoff() {
        if (!shouldPlay() || desiredUri.isNullOrBlank()) return
        startTransition(
            MusicSettings(
                enabled = true,
                effectiveUri = desiredUri,
                volume = targetVolume,
                looping = desiredLooping
            )
        )
    }

    /**
     * Creates a silent, looping-configured player and starts asynchronous preparation. The
     * prepared listener later decides whether the player crossfades in, starts as the active
     * player, or waits. Returns null if no data source could be set or preparation could not
     * begin.
     */
    private fun preparePlayer(uriString: String, startPositionMs: Int?): PlayerState? {
        val uri = Uri.parse(uriString)

        val player = MediaPlayer()
        val state = PlayerState(player, uriString, startPositionMs ?: START_FROM_BEGINNING_MS)

        player.setAudioAttributes(buildLauncherBackgroundMusicAudioAttributes())
        // The player starts silent, so audio never bursts out before a crossfade or promotion sets
        // its level.
        applyVolume(player, 0f)
        player.isLooping = desiredLooping

        player.setOnPreparedListener {
            state.prepared = true
            if (startPositionMs != null) {
                // Moves to the stored resume position before any start. A null position means a
                // fresh start from 0.
                runCatching { player.seekTo(startPositionMs) }
            }
            // Only start playback if we're still supposed to be playing
            val allowPlayback = shouldPlay() && !needsVolumeRestore
            // The slot is compared by identity of state here. A player that has since been
            // replaced or released does nothing.
            if (state == transitionState) {
                if (allowPlayback) {
                    // If the app stopped playing while preparing, the player waits.
                    // requestPlayback or resumeIfNeeded later crossfades or promotes it.
                    startCrossfade(activeState, state)
                } else if (activeState == null) {
                    // No active music and we can't play yet — still apply volume so it's ready
                    applyVolume(player, targetVolume)
                }
            } else if (state == activeState && allowPlayback) {
                // An active player that finished preparing late is started at the current active
                // volume.
                startPlayer(state, activeVolume)
            }
        }
        // On a playback error, the player is removed from whichever slot holds it and released.
        // The music stays off until settings, focus or foreground changes prepare a player again.
        player.setOnErrorListener { _, what, extra ->
            Log.w(TAG, "Background music error (what=$what, extra=$extra, uri=${state.uri})")
            if (state == transitionState) {
                transitionState = null
                transitionVolume = 0f
            }
            if (state == activeState) {
                activeState = null
            }
            releaseState(state)
            false
        }

        val useCompatibilityDataSourceFallback = setPlayerDataSource(player, uri)
        if (!useCompatibilityDataSourceFallback) {
            releaseState(state)
            return null
        }

        return try {
            player.prepareAsync()
            state
        } catch (e: Exception) {
            Log.e(TAG, "Failed to prepare background music", e)
            releaseState(state)
            null
        }
    }

    private fun startCrossfade(
        active: PlayerState?,
        incoming: PlayerState,
        focusAlreadyHeld: Boolean = false
    ) {
        crossfadeJob?.cancel()
        fadeJob?.cancel()
        // Without focus, nothing changes and the incoming player stays prepared in the transition
        // slot.
        if (!focusAlreadyHeld && !requestAudioFocus()) return

        // With nothing audible to fade from, or with the app in the background, the incoming
        // player simply takes over the active slot. It starts only if playback is allowed.
        if (active == null || !active.prepared || !isInForeground) {
            promoteTransition(incoming, startNow = shouldPlay(), previous = active)
            return
        }

        if (active.uri == incoming.uri) {
            promoteTransition(incoming, startNow = shouldPlay(), previous = active)
            return
        }

        // The incoming player is kept silent until the outgoing player has faded to zero.
        transitionVolume = 0f
        applyVolume(incoming.player, transitionVolume)
        val fromVolume = activeVolume
        crossfadeJob = applicationScope.launch(Dispatchers.Main) {
            val steps = CROSSFADE_STEPS
            // 400 ms over 16 steps gives 25 ms per step.
            val stepDelay = CROSSFADE_DURATION_MS / steps.toLong()
            var activeStopped = false
            var incomingStarted = false
            repeat(steps) { step ->
                if (transitionState != incoming || desiredUri != incoming.uri) {
                    pauseAndRelease(incoming)
                    transitionState = null
                    transitionVolume = 0f
                    if (activeStopped) {
                        activeState = null
                        recoverFromLostHandoff()
                    } else {
                        activeState?.let { nextActive ->
                            if (nextActive.prepared && shouldPlay()) {
                                startPlayer(nextActive, activeVolume)
                            }
                        }
                    }
                    return@launch
                }

                // With a start of 0.6 and a target of 0.8: step 3 gives fraction 0.25, so the
                // outgoing level is 0.3. Step 7 gives 0.5, so both are at 0. Step 11 gives 0.75,
                // so the incoming level is 0.4. Step 15 gives 1, so the incoming level is 0.8.
                val fraction = (step + 1) / steps.toFloat()
                val (updatedActiveVolume, updatedTransitionVolume) = resolveTransitionVolumes(
                    startVolume = fromVolume,
                    targetVolume = targetVolume,
                    fraction = fraction
                )
                activeVolume = updatedActiveVolume
                transitionVolume = updatedTransitionVolume

                if (!activeStopped) {
                    applyVolume(active.player, activeVolume)
                }

                // At the handoff, the old player is released and the active slot is left empty
                // until the crossfade completes.
                if (updatedActiveVolume == 0f && !activeStopped) {
                    pauseAndRelease(active)
                    this@BackgroundMusicManager.activeState = null
                    activeStopped = true
                }

                if (updatedActiveVolume == 0f && !incomingStarted) {
                    startPlayer(incoming, 0f)
                    incomingStarted = true
                    // The incoming player plays silently for 150 ms, then seeks to its start
                    // position before its volume rises. That step takes 175 ms in total, not 25
                    // ms.
                    delay(INCOMING_START_SILENCE_MS)
                    seekToStartPosition(incoming)
                }

                applyVolume(incoming.player, transitionVolume)

                delay(stepDelay)
            }

            // The fade is finished and still wanted. The incoming player becomes active at full
            // target volume, even if the loop never reached the handoff.
            if (transitionState == incoming && desiredUri == incoming.uri) {
                if (!activeStopped) {
                    pauseAndRelease(active)
                }
                if (!incomingStarted) {
                    startPlayer(incoming, targetVolume)
                }
                activeState = incoming
                transitionState = null
                activeVolume = targetVolume
                transitionVolume = 0f
                applyVolume(incoming.player, activeVolume)
            } else {
                pauseAndRelease(incoming)
                transitionState = null
                transitionVolume = 0f
                if (activeStopped) {
                    activeState = null
                    recoverFromLostHandoff()
                } else {
                    activeState?.let { nextActive ->
                        if (nextActive.prepared && shouldPlay()) {
                            startPlayer(nextActive, activeVolume)
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes the incoming player the active one at targetVolume. A different previous player is
     * released, and the incoming player starts only when startNow is set.
     */
    private fun promoteTransition(
        incoming: PlayerState,
        startNow: Boolean,
        previous: PlayerState? = null
    ) {
        if (previous != null && previous != incoming) {
            pauseAndRelease(previous)
        }
        activeState = incoming
        transitionState = null
        activeVolume = targetVolume
        transitionVolume = 0f
        applyVolume(incoming.player, activeVolume)
        if (startNow) {
            startPlayer(incoming, activeVolume)
        }
    }

    /**
     * Before a fade or pause, a prepared transition becomes the active player, so that the fade
     * acts on the track being switched to.
     */
    private fun commitTransitionIfReady() {
        val transition = transitionState ?: return
        if (!transition.prepared) return
        promoteTransition(transition, startNow = false, previous = activeState)
    }

    /**
     * Resumes or starts music when shouldPlay allows it. A prepared transition for a different URI
     * is crossfaded in. Otherwise the active player, or a transition with no active player, is
     * started.
     */
    internal fun requestPlayback() {
        if (!shouldPlay()) return
        restoreVolumesAfterPause()
        val transition = transitionState
        val active = activeState
        // Focus is requested here first, so startCrossfade is told not to request it again.
        if (transition?.prepared == true && transition.uri != active?.uri) {
            if (requestAudioFocus()) {
                startCrossfade(active, transition, focusAlreadyHeld = true)
            }
            return
        }
        if (!requestAudioFocus()) return
        when {
            // No active player: the prepared transition is started directly, without a fade.
            active == null && transition?.prepared == true -> {
                promoteTransition(transition, startNow = true)
            }
            active?.prepared == true -> {
                startPlayer(active, activeVolume)
            }
        }
    }

    /**
     * Always cancels running fades. With immediate set, it also promotes a prepared transition
     * without starting it, then pauses the active player. Without immediate, the players keep
     * playing at their current level.
     */
    internal fun pausePlayback(immediate: Boolean, abandonFocus: Boolean = true) {
        fadeJob?.cancel()
        crossfadeJob?.cancel()
        if (!immediate) return

        val active = activeState
        val transition = transitionState
        if (transition?.prepared == true && transition.uri != active?.uri) {
            promoteTransition(transition, startNow = false, previous = active)
        }

        listOfNotNull(activeState).forEach { state ->
            if (state.prepared && runCatching { state.player.isPlaying }.getOrDefault(false)) {
                runCatching { state.player.pause() }
            }
        }
        // Focus is kept when abandonFocus is false, so that the focus listener can still receive
        // the later gain.
        if (abandonFocus) abandonAudioFocus()
    }

    /**
     * Records the clamped level as the target. While a crossfade runs, only the target changes,
     * and the crossfade picks it up on its next step.
     */
    private fun updateActiveVolume(volume: Float) {
        val clamped = volume.coerceIn(0f, 1f)
        targetVolume = clamped
        val isCrossfadeActive = crossfadeJob?.isActive == true
        if (isCrossfadeActive) return

        activeVolume = clamped
        activeState?.let { applyVolume(it.player, activeVolume) }
        if (activeState == null) {
            // With no active player, a prepared waiting transition takes the new level, so it is
            // ready when promoted.
            transitionState?.takeIf { it.prepared }?.let { applyVolume(it.player, clamped) }
        }
    }

    /**
     * Re-applies the stored levels so that a change of volumeMultiplier takes effect. During a
     * crossfade, both players keep their own current levels.
     */
    internal fun updateActiveVolumes() {
        if (crossfadeJob?.isActive == true) {
            activeState?.let { applyVolume(it.player, activeVolume) }
            transitionState?.let { applyVolume(it.player, transitionVolume) }
            return
        }
        activeState?.let { applyVolume(it.player, activeVolume) }
        if (activeState == null) {
            transitionState?.takeIf { it.prepared }?.let { applyVolume(it.player, targetVolume) }
        }
    }

    /**
     * Undoes a fade's lowered volume exactly once. It sets the active level back to targetVolume
     * and clears the flag, so applySettings and the prepared listener act normally again.
     */
    private fun restoreVolumesAfterPause() {
        if (!needsVolumeRestore) return
        needsVolumeRestore = false
        activeVolume = targetVolume
        transitionVolume = 0f
        activeState?.let { applyVolume(it.player, activeVolume) }
        if (activeState == null) {
            transitionState?.takeIf { it.prepared }?.let { applyVolume(it.player, targetVolume) }
        }
    }

    /**
     * Both slots follow the looping setting, including a player still preparing.
     */
    private fun applyLooping(loop: Boolean) {
        activeState?.let { runCatching { it.player.isLooping = loop } }
        transitionState?.let { runCatching { it.player.isLooping = loop } }
    }

    private fun applyVolume(player: MediaPlayer, volume: Float) {
        // The final level is the requested volume times volumeMultiplier, kept within 0 to 1. For
        // example, 0.8 × 0.3 gives 0.24.
        val adjusted = (volume * volumeMultiplier).coerceIn(0f, 1f)
        runCatching { player.setVolume(adjusted, adjusted) }
            .onFailure { Log.w(TAG, "Failed to update background music volume", it) }
    }

    private fun startPlayer(state: PlayerState, volume: Float) {
        // An unprepared player cannot start. Its prepared listener handles starting later.
        if (!state.prepared) return
        applyVolume(state.player, volume)
        // A player that is already playing only gets its volume set.
        if (!runCatching { state.player.isPlaying }.getOrDefault(false)) {
            runCatching { state.player.start() }
                .onFailure { Log.w(TAG, "Failed to start background music", it) }
        }
        applyVolume(state.player, volume)
    }

    private fun seekToStartPosition(state: PlayerState) {
        runCatching { state.player.seekTo(state.startPositionMs) }
            .onFailure { Log.w(TAG, "Failed to seek background music to start position", it) }
    }

    /**
     * Release errors are ignored, so cleanup continues even for a player in an error state.
     */
    private fun pauseAndRelease(state: PlayerState) {
        runCatching {
            if (state.prepared && state.player.isPlaying) state.player.pause()
        }
        runCatching { state.player.release() }
    }

    private fun releaseState(state: PlayerState?) {
        if (state == null) return
        pauseAndRelease(state)
    }

    /**
     * Saves the current position under the URI so that the next player for it seeks there. If
     * reading the position fails, 0 is stored.
     */
    private fun storePlaybackPosition(state: PlayerState) {
        val currentPosition = runCatching { state.player.currentPosition }.getOrDefault(START_FROM_BEGINNING_MS)
        if (currentPosition < START_FROM_BEGINNING_MS) return

        resumePositionsMs[state.uri] = currentPosition
        // After an insert past 128 entries, the least recently accessed URIs are removed first.
        while (resumePositionsMs.size > MAX_RESUME_POSITIONS) {
            val oldestKey = resumePositionsMs.entries.firstOrNull()?.key ?: return
            resumePositionsMs.remove(oldestKey)
        }
    }

    /**
     * Active track is the override: it is rewound now. Otherwise the URI is marked, so the next
     * player prepared for it starts from 0 and ignores any stored position.
     */
    internal fun onOverrideRefocused(overrideUri: String?, restartEnabled: Boolean) {
        if (!restartEnabled || overrideUri.isNullOrBlank()) return
        val active = activeState
        if (active?.uri == overrideUri) {
            runCatching { active.player.seekTo(START_FROM_BEGINNING_MS) }
            pendingRestartUris.remove(overrideUri)
        } else {
            pendingRestartUris.add(overrideUri)
        }
    }

    /**
     * Gain focus is requested with the same audio attributes as the players. A refusal is logged,
     * and callers then skip starting.
     */
    private fun requestAudioFocus(): Boolean {
        val focusRequest = audioFocusRequest ?: AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            .setAudioAttributes(buildLauncherBackgroundMusicAudioAttributes())
            .setOnAudioFocusChangeListener(audioFocusListener)
            .build()
            .also { audioFocusRequest = it }

        val result = audioManager.requestAudioFocus(focusRequest)
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "Audio focus not granted for background music")
            return false
        }
        return true
    }

    /**
     * Tries four ways to set the source and returns at the first success. They are: a plain path
     * for file URIs, the context and URI, a read-only file descriptor, and finally an asset file
     * descriptor. Returns false only when the last attempt fails.
     */
    private fun setPlayerDataSource(player: MediaPlayer, uri: Uri): Boolean {
        val resolver = context.contentResolver
        // A file URI with an empty path falls through to the other methods.
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            val path = uri.path
            if (!path.isNullOrBlank()) {
                return try {
                    player.setDataSource(path)
                    true
                } catch (e: Exception) {
                    Log.w(TAG, "setDataSource(path) failed for $uri", e)
                    false
                }
            }
        }

        try {
            player.setDataSource(context, uri)
            return true
        } catch (e: Exception) {
            Log.w(TAG, "setDataSource(context, uri) failed for $uri", e)
        }

        try {
            val descriptor = resolver.openFileDescriptor(uri, "r")
            if (descriptor == null) {
                Log.w(TAG, "openFileDescriptor returned null for $uri")
            } else {
                // The descriptor is closed by use right after setDataSource returns.
                descriptor.use {
                    player.setDataSource(it.fileDescriptor)
                }
                return true
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to setDataSource via FileDescriptor for $uri", e)
        }

        return try {
            val assetDescriptor = resolver.openAssetFileDescriptor(uri, "r")
            if (assetDescriptor == null) {
                Log.w(TAG, "openAssetFileDescriptor returned null for $uri")
                false
            } else {
                assetDescriptor.use {
                    val descriptor = it.fileDescriptor
                    val length = it.length
                    // A negative length means the asset's size is unknown, so the whole descriptor
                    // is used instead of an offset and length.
                    if (length >= 0L) {
                        player.setDataSource(descriptor, it.startOffset, length)
                    } else {
                        player.setDataSource(descriptor)
                    }
                }
                true
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to setDataSource via AssetFileDescriptor for $uri", e)
            false
        }
    }

    private fun abandonAudioFocus() {
        audioFocusRequest?.let { audioManager.abandonAudioFocusRequest(it) }
    }

    /**
     * Releases both slots and resets the volumes to the target with no restore pending. It also
     * gives up focus, so the next start requests focus again.
     */
    private fun releaseAllPlayers() {
        fadeJob?.cancel()
        crossfadeJob?.cancel()
        releaseState(transitionState)
        releaseState(activeState)
        transitionState = null
        activeState = null
        activeVolume = targetVolume
        transitionVolume = 0f
        needsVolumeRestore = false
        abandonAudioFocus()
    }

    /**
     * A snapshot of the combined settings. effectiveUri is already resolved from the game,
     * platform and global URIs.
     */
    internal data class MusicSettings(
        val enabled: Boolean,
        val effectiveUri: String?,
        val volume: Float,
        val looping: Boolean = true
    )

    /**
     * Identifies a focused game. Equality covers both ids, so the same ROM id on another platform
     * counts as a different focus.
     */
    internal data class FocusedGameKey(
        val romId: String,
        val platformId: String
    )

    companion object {
        private const val TAG = "BackgroundMusicManager"
        private const val START_FROM_BEGINNING_MS = 0
        private const val MAX_RESUME_POSITIONS = 128
        private const val FADE_STEPS = 6
        private const val FADE_OUT_DURATION_MS = 300L
        private const val CROSSFADE_STEPS = 16
        private const val CROSSFADE_DURATION_MS = 400L
        private const val DEFAULT_VOLUME = 0.5f
        private const val AUTO_RESUME_DELAY_MS = 1200L
        private const val EXTERNAL_MEDIA_RESUME_DELAY_MS = 1500L
        private const val DUCK_VOLUME_MULTIPLIER = 0.3f
        private const val SOUND_CUE_DUCK_VOLUME_MULTIPLIER = 0.35f
        // Fraction of the crossfade at which the outgoing track has faded to
        // silence and the incoming track starts fading in.
        private const val TRANSITION_HANDOFF_FRACTION = 0.5f
        // Silent lead-in for the incoming player before it is seeked to its
        // start position and ramped up.
        private const val INCOMING_START_SILENCE_MS = 150L

        // Returns (outgoing volume, incoming volume) for the given crossfade progress.
        internal fun resolveTransitionVolumes(
            startVolume: Float,
            targetVolume: Float,
            fraction: Float
        ): Pair<Float, Float> {
            // Example with a start of 0.5 and a target of 0.8: fraction 0.25 gives (0.25, 0).
            // Fraction 0.5 gives (0, 0). Fraction 0.75 gives (0, 0.4). Fraction 1 gives (0, 0.8).
            val clampedFraction = fraction.coerceIn(0f, 1f)
            val clampedStart = startVolume.coerceIn(0f, 1f)
            val clampedTarget = targetVolume.coerceIn(0f, 1f)
            if (clampedFraction < TRANSITION_HANDOFF_FRACTION) {
                return clampedStart * (1f - clampedFraction / TRANSITION_HANDOFF_FRACTION) to 0f
            }
            return 0f to clampedTarget *
                ((clampedFraction - TRANSITION_HANDOFF_FRACTION) / (1f - TRANSITION_HANDOFF_FRACTION))
        }

        /**
         * Returns null when a restart is requested. This makes preparePlayer start at 0 without a
         * seek, even if a position is stored.
         */
        internal fun resolveStartSeekMs(storedPositionMs: Int?, restartFromStart: Boolean): Int? {
            return if (restartFromStart) null else storedPositionMs
        }
    }
}
