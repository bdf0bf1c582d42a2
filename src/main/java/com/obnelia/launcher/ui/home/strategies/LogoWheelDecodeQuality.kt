package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue

/**
 * Qualité de décode des logos de la roue carrousel : facteur appliqué par
 * [LogoWheelLogic.logoWheelDecodeSize].
 */
internal object LogoWheelDecodeQuality {
    /** Facteur par défaut. */
    const val DEFAULT_SCALE = 1.5f

    /** Facteur de référence : décode à la taille d'origine. */
    const val REFERENCE_SCALE = 8f

    /** Facteur courant, observable par Compose. */
    var scale: Float by mutableFloatStateOf(DEFAULT_SCALE)
        /**
         * Writes go only through overrideForBench, which validates the value.
         */
        private set

    /** Impose un facteur parmi les valeurs admises ; `null` revient à [DEFAULT_SCALE]. */
    fun overrideForBench(value: Float?) {
        // Any factor outside this set throws IllegalArgumentException; 8f equals REFERENCE_SCALE,
        // so it selects original-size decoding.
        require(value == null || value in setOf(1f, 1.25f, 1.5f, 2f, 8f))
        scale = value ?: DEFAULT_SCALE
    }
}
