package com.obnelia.launcher.ui.home.strategies

import coil.size.Size
import kotlin.math.ceil
import kotlin.math.roundToInt

internal object LogoWheelLogic {
    /**
     * Taille de décode des logos : emplacement du logo à l'échelle maximale de l'apex,
     * converti en pixels selon [density] puis multiplié par [qualityScale].
     * [LogoWheelDecodeQuality.REFERENCE_SCALE] renvoie la taille d'origine.
     */
    fun logoWheelDecodeSize(density: Float, qualityScale: Float = LogoWheelDecodeQuality.DEFAULT_SCALE): Size {
        require(density > 0f && density.isFinite())
        require(qualityScale >= 1f && qualityScale.isFinite())
        // This is an exact equality check, so only REFERENCE_SCALE returns Size.ORIGINAL; any
        // other factor of 1 or more, even one above 8, gets computed pixels.
        if (qualityScale == LogoWheelDecodeQuality.REFERENCE_SCALE) return Size.ORIGINAL
        // ceil rounds up, so the bitmap is never smaller than the scaled slot; for example,
        // density 2 and scale 1.5 multiply the apex slot size in dp by 3.
        return Size(
            ceil(LOGO_SLOT_WIDTH.value * MAX_APEX_TOTAL_SCALE * density * qualityScale).toInt(), // dp→px
            ceil(LOGO_SLOT_HEIGHT.value * MAX_APEX_TOTAL_SCALE * density * qualityScale).toInt(),
        )
    }

    /**
     * Plage d'index de [halfCount] de part et d'autre de [activeIndex],
     * bornée à la liste ; vide si la liste l'est.
     */
    fun slotWindow(activeIndex: Int, size: Int, halfCount: Int): IntRange =
        if (size <= 0) {
            IntRange.EMPTY
        } else {
            // Each end is clamped on its own; for example, activeIndex 1, size 10 and halfCount 3
            // give 0..4.
            IntRange(
                (activeIndex - halfCount).coerceAtLeast(0),
                (activeIndex + halfCount).coerceAtMost(size - 1),
            )
        }

    /**
     * Plage visible autour de la position arrondie de la roue, élargie d'un
     * emplacement de chaque côté.
     */
    fun visibleWindow(wheelPosition: Float, size: Int, halfCount: Int): IntRange =
        slotWindow(wheelPosition.roundToInt(), size, halfCount + 1)
}
