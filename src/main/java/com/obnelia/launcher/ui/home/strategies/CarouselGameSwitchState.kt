package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GlideFadeFrame
import com.obnelia.launcher.ui.home.RaPreviewState
import com.obnelia.launcher.ui.home.SlideSwitchMotionSpec
import com.obnelia.launcher.ui.home.glideFadeFrame

/**
 * Owns the outgoing cover and its achievement card for one carousel transition.
 *
 * Both layers are drawn from one shared progress value and direction.
 */
internal class CarouselGameSwitchState(initial: GameTile, initialIndex: Int, nowMs: Long) {
    /**
     * Seeding the tracker with the starting index lets the first real switch be judged against it.
     */
    private val tracker = CarouselSwitchTracker().apply { next(initialIndex, nowMs) }

    private var current: GameTile = initial
    var outgoing: GameTile? by mutableStateOf(null)
    var progress by mutableFloatStateOf(1f)
    var direction by mutableIntStateOf(0)
    var glideId by mutableIntStateOf(0)

    /** Motion spec captured when a switch is accepted. */
    var spec: SlideSwitchMotionSpec = CarouselSwitchTuning.ACTIVE
        private set

    private var lastAchievements: RaPreviewState = RaPreviewState.Hidden

    /** The card attached to the outgoing layer, frozen when the switch is accepted. */
    var outgoingAchievements: RaPreviewState = RaPreviewState.Hidden
        private set

    /**
     * Keeps the latest card so an accepted switch can freeze it onto the outgoing layer.
     */
    fun observeCurrent(game: GameTile, state: RaPreviewState) {
        current = game
        lastAchievements = state
    }

    /**
     * Accepts or suppresses the requested change through the tracker before any visual state is
     * replaced. Selecting the current game again never switches.
     */
    fun retarget(game: GameTile, displayIndex: Int, nowMs: Long): CarouselSwitch {
        // A repeat of the current game returns before the tracker, so its recorded index and time
        // stay unchanged.
        if (game.id == current.id) return CarouselSwitch(direction = 0, animate = false)
        val event = tracker.next(displayIndex, nowMs)
        if (event.animate) {
            // The outgoing layer and its card must be taken before current is replaced below.
            outgoing = current
            outgoingAchievements = lastAchievements
            direction = event.direction
            spec = CarouselSwitchTuning.ACTIVE
            progress = 0f
            // Bumping this keys a new glide even when direction and spec match the previous
            // switch.
            glideId++
        } else {
            // A suppressed switch drops any outgoing layer and jumps to the end, so no stale cover
            // stays drawn.
            outgoing = null
            outgoingAchievements = RaPreviewState.Hidden
            progress = 1f
        }
        current = game
        return event
    }

    private val frameState: State<GlideFadeFrame> = derivedStateOf {
        glideFadeFrame(
            spec,
            progress,
            direction,
            CAROUSEL_SWITCH_TRAVEL_EASING,
            CAROUSEL_SWITCH_FADE_EASING,
        )
    }

    fun frame(): GlideFadeFrame = frameState.value
}
