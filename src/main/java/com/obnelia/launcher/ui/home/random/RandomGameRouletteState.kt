package com.obnelia.launcher.ui.home.random

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * State of the Random Game flow: an open selection request, then the spin built from the pick.
 * Active while either is present, so the flow cannot be reopened partway through.
 */
internal class RandomGameRouletteState {

    /**
     * The counter starts at 0 and is bumped before use, so the first token is 1.
     */
    private var tokens = 0

    private var request: RandomGameRequest? by mutableStateOf(null)
    private var spin: RandomGameSpin? by mutableStateOf(null)

    val isActive: Boolean get() = request != null || spin != null

    /**
     * Opens the platform-scoped selection dialog. No-op when a game is already being chosen or when
     * the platform has fewer than [RandomGameReel.MIN_GAMES] games.
     */
    fun open(platformId: String, gameCount: Int) {
        // Checks isActive rather than request alone, so opening during a spin is refused.
        if (isActive || gameCount < RandomGameReel.MIN_GAMES) return
        tokens++
        request = RandomGameRequest(platformId, tokens)
    }

    /** Closes the dialog without picking anything. */
    fun cancel() {
        // Clears the spin as well, so cancelling also ends a spin already under way.
        request = null
        spin = null
    }

    /** Replaces the open request with the fully built [next] spin. */
    internal fun beginSpin(next: RandomGameSpin) {
        // Both fields change together, so isActive stays true across the switch and open cannot
        // slip in.
        request = null
        spin = next
    }

    internal fun requestOrNull(): RandomGameRequest? = request
    internal fun spinOrNull(): RandomGameSpin? = spin
}
