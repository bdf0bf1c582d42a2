package com.obnelia.launcher.ui.home.strategies

import android.view.KeyEvent

/**
 * Machine à états des gâchettes : un appui seul fait un pas, les deux appuyées
 * dans [COMBO_WINDOW_MS] entrent en mode continu. L'horloge est fournie par [clock].
 */
class ShoulderComboDetector(private val clock: () -> Long = System::currentTimeMillis) {
    private enum class Side(val direction: Int) { LEFT(-1), RIGHT(+1) }
    private enum class State { IDLE, FIRST_DOWN, BOTH_DOWN }

    private var state = State.IDLE
    private var firstSide = Side.LEFT
    private var firstDownTime = 0L
    /**
     * This tracks physical holds per side, indexed by Side.ordinal; only a first down (repeatCount
     * 0) sets it, and any up clears it.
     */
    private val pressed = BooleanArray(Side.entries.size)

    fun onKeyEvent(
        keyCode: Int,
        action: Int,
        repeatCount: Int,
        leftKeyCode: Int,
        rightKeyCode: Int,
    ): ShoulderComboResult {
        val side = when (keyCode) {
            leftKeyCode -> Side.LEFT
            rightKeyCode -> Side.RIGHT
            else -> return ShoulderComboResult.Ignored
        }
        // An up never yields a Step; in BOTH_DOWN it only clears pressed and leaves sustained mode
        // active.
        if (action == KeyEvent.ACTION_UP) {
            pressed[side.ordinal] = false
            if (state == State.FIRST_DOWN && side == firstSide) {
                // Première touche relâchée : retour au repos.
                state = State.IDLE
            }
            return ShoulderComboResult.Ignored
        }
        if (action != KeyEvent.ACTION_DOWN) return ShoulderComboResult.Ignored
        // Auto-repeats still reach the state machine below, so holding one side keeps emitting
        // Step.
        if (repeatCount == 0) pressed[side.ordinal] = true
        val now = clock()
        return when (state) {
            State.IDLE -> {
                state = State.FIRST_DOWN
                firstSide = side
                firstDownTime = now
                ShoulderComboResult.Step(side.direction)
            }
            State.FIRST_DOWN -> when {
                side == firstSide -> ShoulderComboResult.Step(side.direction)
                // The window is inclusive: a second side pressed 150 ms after the first still
                // enters sustained mode, but at 151 ms it does not.
                now - firstDownTime <= COMBO_WINDOW_MS -> {
                    state = State.BOTH_DOWN
                    ShoulderComboResult.EnterSustained
                }
                // Hors fenêtre, première touche encore tenue : simple pas.
                pressed[firstSide.ordinal] -> ShoulderComboResult.Step(side.direction)
                else -> {
                    // Première touche relâchée : la nouvelle devient la première.
                    firstSide = side
                    firstDownTime = now
                    ShoulderComboResult.Step(side.direction)
                }
            }
            // Mode continu : seul [reset] en sort.
            State.BOTH_DOWN -> ShoulderComboResult.Ignored
        }
    }

    /** Revient au repos et oublie les touches pressées. */
    fun reset() {
        state = State.IDLE
        firstDownTime = 0L
        pressed.fill(false)
    }

    companion object {
        const val COMBO_WINDOW_MS = 150L
    }
}
