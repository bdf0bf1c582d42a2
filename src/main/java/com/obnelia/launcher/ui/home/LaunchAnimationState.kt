package com.obnelia.launcher.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import coil.size.Size
import com.obnelia.launcher.data.models.LaunchAnimationStyle

/**
 * Holds the state of ONE gated game launch: the source tile captured at the "Launch now" tap and
 * the pre-launch phase it moves through (the card [PreLaunchPhase.Animating], then the optional
 * [PreLaunchPhase.Video] intro), advanced via [nextPreLaunchPhase].
 *
 * Every property is backed by snapshot state, so composables reading it during composition
 * recompose when it changes. The "clear the launch request" exit is kept inside (`clearLaunch`).
 */
class LaunchAnimationState {
    /** The game being launched, or null when idle. */
    var game: GameTile? by mutableStateOf(null)
        private set

    /** Screen bounds of the source tile, captured the moment "Launch now" is tapped. */
    var bounds: Rect? by mutableStateOf(null)
        private set

    /** Source tile's corner radius (dp) at the tap moment, or null for the default. */
    var sourceCornerRadiusDp: Float? by mutableStateOf(null)
        private set

    /** Request decode size for the card's cover image; [CoverDecodeSize.Large] when idle. */
    var sourceCoverDecodeSize: Size by mutableStateOf(CoverDecodeSize.Large)
        private set

    /** The source tile's rotation at the tap moment, or null for no rotation. */
    var sourceSpinRotationDeg: Float? by mutableStateOf(null)
        private set

    /**
     * Whether the overlay card has REPRODUCED the source tile in a composed frame yet. Cleared,
     * with every other source capture, when the launch clears. [hiddenSourceGameId] waits for
     * this so the source tile is only hidden once the card stands in for it.
     */
    var cardReproduced: Boolean by mutableStateOf(false)
        private set

    /** The display id chosen for the launch, or null for the default. */
    var targetDisplayId: Int? by mutableStateOf(null)
        private set

    /** The cover-tap animation style chosen for the launch. Defaults to [LaunchAnimationStyle.CARTRIDGE]. */
    var style: LaunchAnimationStyle by mutableStateOf(LaunchAnimationStyle.CARTRIDGE)
        private set

    /**
     * The intro video URI to play before the launch, captured in [begin] alongside [style], or
     * null for no video. Cleared with every other source capture.
     */
    var introVideoUri: String? by mutableStateOf(null)
        private set

    /** Where the gated launch currently sits — idle, running its animation, or playing the intro video. */
    var phase: PreLaunchPhase by mutableStateOf(PreLaunchPhase.Idle)
        private set

    /** The card animation is running. */
    val isAnimating: Boolean get() = phase == PreLaunchPhase.Animating
    /** The intro video is playing. */
    val isPlayingVideo: Boolean get() = phase == PreLaunchPhase.Video

    /**
     * Id of the source tile to hide while the overlay card stands in for it. Null until the card
     * has reproduced the tile ([cardReproduced]) and while nothing is launching.
     */
    val hiddenSourceGameId: String?
        get() = game?.takeIf { it.id != null && cardReproduced }?.id

    /** Anything in-flight (animating or playing the intro video) — blocks overlapping launches. */
    val isBusy: Boolean get() = phase != PreLaunchPhase.Idle

    /**
     * Capture the source tile and start the gated launch for [gameTile] (the "Launch now" tap).
     * No-ops while a launch is already in-flight.
     *
     * [hasAnimation] and [style] together decide whether the card animation runs; a non-null
     * [introVideoUri] adds the intro video phase.
     */
    fun begin(
        hasAnimation: Boolean,
        gameTile: GameTile,
        sourceBounds: Rect?,
        displayId: Int? = null,
        style: LaunchAnimationStyle = LaunchAnimationStyle.CARTRIDGE,
        introVideoUri: String? = null,
        sourceCornerRadiusDp: Float? = null,
        coverDecodeSize: Size = CoverDecodeSize.Large,
        sourceSpinRotationDeg: Float? = null,
    ) {
        // A second "Launch now" tap while a launch is in flight is ignored, so the captured tile
        // and options are never swapped out mid-animation.
        if (isBusy) return
        this.game = gameTile
        this.bounds = sourceBounds
        this.sourceCornerRadiusDp = sourceCornerRadiusDp
        this.sourceCoverDecodeSize = coverDecodeSize
        this.sourceSpinRotationDeg = sourceSpinRotationDeg
        // This stays false until the new card reports a composed frame, so the source tile stays
        // visible until then.
        cardReproduced = false
        this.targetDisplayId = displayId
        this.style = style
        this.introVideoUri = introVideoUri
        // Hand the state machine the two launch facts it decides on — whether the cover-tap
        // animation runs and whether an intro video follows.
        val animation = style.isEnabled(hasAnimation)
        val video = introVideoUri != null
        // Every capture is written before the phase leaves idle, so readers that react to the
        // phase already see this launch's values.
        phase = nextPreLaunchPhase(
            phase,
            PreLaunchEvent.Confirmed(hasAnimation = animation, hasVideo = video),
        )
    }

    /** The animation finished — advance the phase, telling it whether an intro video follows. */
    fun onAnimationEnded() {
        // Whether a video follows comes from the URI captured in begin, not from any later input.
        phase = nextPreLaunchPhase(
            phase,
            PreLaunchEvent.AnimationEnded(hasVideo = introVideoUri != null),
        )
    }

    /** The intro video finished playing — advance the phase. */
    fun onVideoFinished() {
        phase = nextPreLaunchPhase(phase, PreLaunchEvent.VideoFinished)
    }

    /** The user backed out of the launch; the captured launch is cleared once the phase is idle again. */
    fun cancel() {
        phase = nextPreLaunchPhase(phase, PreLaunchEvent.Cancelled)
        // The captures are kept while the state machine still reports a busy phase after the
        // cancel event. They are cleared only once it returns to idle.
        if (!isBusy) clearLaunch()
    }

    /** Clear the launch and return to idle unconditionally. */
    fun reset() {
        // Unlike cancel, this skips the state machine. Captures are cleared first, then the phase
        // is forced to idle whatever it was.
        clearLaunch()
        phase = PreLaunchPhase.Idle
    }

    /** The overlay card has reproduced the source tile in a composed frame. */
    fun onCardReproduced() {
        // Only the first call flips the flag; repeat calls write nothing.
        if (!cardReproduced) cardReproduced = true
    }

    /** Clear the captured launch request state. */
    private fun clearLaunch() {
        game = null
        bounds = null
        sourceCornerRadiusDp = null
        // These are the same defaults as the declarations, so an idle instance matches a fresh
        // one.
        sourceCoverDecodeSize = CoverDecodeSize.Large
        sourceSpinRotationDeg = null
        cardReproduced = false
        targetDisplayId = null
        style = LaunchAnimationStyle.CARTRIDGE
        introVideoUri = null
    }
}
