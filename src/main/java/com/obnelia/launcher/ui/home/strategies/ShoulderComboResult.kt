package com.obnelia.launcher.ui.home.strategies

/**
 * Résultat de [ShoulderComboDetector.onKeyEvent].
 */
sealed interface ShoulderComboResult {
    /** Un pas dans la [direction] de la touche (-1 gauche, +1 droite). */
    data class Step(val direction: Int) : ShoulderComboResult

    /** Les deux touches pressées ensemble : entrée en mode continu. */
    data object EnterSustained : ShoulderComboResult

    /** Événement ignoré. */
    data object Ignored : ShoulderComboResult
}
