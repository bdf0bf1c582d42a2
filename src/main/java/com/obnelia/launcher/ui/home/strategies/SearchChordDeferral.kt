package com.obnelia.launcher.ui.home.strategies

import android.view.KeyEvent

/**
 * Machine à états qui diffère le premier appui gauche/droite pour détecter
 * un accord (les deux touches pressées ensemble) avant de valider un pas.
 */
class SearchChordDeferral {
    sealed interface Result {
        /** Événement non traité. */
        data object PassThrough : Result

        /** Premier appui en attente ; [token] identifie la fenêtre de décision. */
        data class Defer(val token: Int) : Result

        /** Accord détecté. */
        data object Chord : Result

        /** Pas validé dans la [direction] de l'appui en attente. */
        data class CommitStep(val direction: Int) : Result
    }

    /**
     * PENDING holds the first press until a chord, release, repeat, other key or timeout decides
     * it; COMMITTED waits for that key's release.
     */
    private enum class State { IDLE, PENDING, COMMITTED }

    private var state = State.IDLE
    private var pendingDirection = 0
    private var pendingKeyCode = 0
    /**
     * This is bumped on every exit from PENDING and on reset, so a commitTimeout carrying an older
     * token returns null.
     */
    private var token = 0

    fun onKeyEvent(
        keyCode: Int,
        action: Int,
        repeatCount: Int,
        leftKeyCode: Int,
        rightKeyCode: Int,
    ): Result {
        val direction = when (keyCode) {
            // If leftKeyCode equals rightKeyCode, this branch wins and that key always counts as
            // -1.
            leftKeyCode -> -1
            rightKeyCode -> 1
            else -> 0
        }
        val isVolumeKey = direction != 0
        when (state) {
            State.IDLE -> {
                // Un premier appui ouvre la fenêtre de décision.
                if (isVolumeKey && action == KeyEvent.ACTION_DOWN && repeatCount == 0) {
                    state = State.PENDING
                    pendingDirection = direction
                    pendingKeyCode = keyCode
                    token++
                    return Result.Defer(token)
                }
                return Result.PassThrough
            }
            State.PENDING -> {
                // L'autre touche pressée pendant la fenêtre : accord.
                if (isVolumeKey && keyCode != pendingKeyCode &&
                    action == KeyEvent.ACTION_DOWN && repeatCount == 0
                ) {
                    toIdle()
                    return Result.Chord
                }
                // Relâchement pendant la fenêtre : un seul pas.
                if (keyCode == pendingKeyCode && action == KeyEvent.ACTION_UP) {
                    val direction = pendingDirection
                    toIdle()
                    return Result.CommitStep(direction)
                }
                // Répétition de la même touche : pas validé, en attente du relâchement.
                if (keyCode == pendingKeyCode && action == KeyEvent.ACTION_DOWN) {
                    val direction = pendingDirection
                    toCommitted()
                    return Result.CommitStep(direction)
                }
                // Tout autre appui valide le pas en attente.
                if (action == KeyEvent.ACTION_DOWN) {
                    val direction = pendingDirection
                    toCommitted()
                    return Result.CommitStep(direction)
                }
                return Result.PassThrough
            }
            State.COMMITTED -> {
                // Retour au repos au relâchement de la touche en attente.
                if (keyCode == pendingKeyCode && action == KeyEvent.ACTION_UP) {
                    toIdle()
                }
                return Result.PassThrough
            }
        }
    }

    /**
     * Expiration de la fenêtre [token] : si elle est toujours en attente, valide
     * le pas et renvoie sa direction, sinon `null`.
     */
    fun commitTimeout(token: Int): Int? =
        if (state == State.PENDING && token == this.token) {
            toCommitted()
            pendingDirection
        } else {
            null
        }

    /** Revient au repos et invalide toute fenêtre en cours. */
    fun reset() {
        state = State.IDLE
        pendingDirection = 0
        pendingKeyCode = 0
        token++
    }

    private fun toIdle() {
        state = State.IDLE
        token++
    }

    private fun toCommitted() {
        state = State.COMMITTED
        token++
    }

    companion object {
        const val DEFER_WINDOW_MS = 80L
    }
}
