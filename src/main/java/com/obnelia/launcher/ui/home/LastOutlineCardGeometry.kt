/*
 * Keeps the most recent outline card geometry in one process-wide object and notifies a single
 * optional listener each time geometry is published. A size given to recordViewReference overrides
 * the sizes later passed to record, until clear resets both.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.unit.IntSize

object LastOutlineCardGeometry {
    @Volatile
    private var availableListener: OutlineGeometryAvailableListener? = null

    @Volatile
    private var value: OutlineCardGeometry? = null

    @Volatile
    private var viewReferenceSize: IntSize? = null

    fun setAvailableListener(listener: OutlineGeometryAvailableListener?) {
        availableListener = listener
    }

    fun recordViewReference(cardSize: IntSize, borderWidthPx: Float, cornerRadiusPx: Float) {
        // Zero or negative sizes are ignored, so neither the stored reference nor the published
        // value changes.
        if (cardSize.width > 0 && cardSize.height > 0) {
            viewReferenceSize = cardSize
            publish(cardSize, borderWidthPx, cornerRadiusPx)
        }
    }

    /**
     * Publishes card geometry; a size recorded through [recordViewReference] takes precedence
     * over [cardSize].
     */
    fun record(cardSize: IntSize, borderWidthPx: Float, cornerRadiusPx: Float) {
        if (cardSize.width > 0 && cardSize.height > 0) {
            publish(viewReferenceSize ?: cardSize, borderWidthPx, cornerRadiusPx)
        }
    }

    private fun publish(cardSize: IntSize, borderWidthPx: Float, cornerRadiusPx: Float) {
        value = OutlineCardGeometry(cardSize, borderWidthPx, cornerRadiusPx)
        // Runs after value is set, so a listener calling current() sees the new geometry.
        availableListener?.onOutlineGeometryAvailable()
    }

    fun current(): OutlineCardGeometry? = value

    fun clear() {
        value = null
        viewReferenceSize = null
    }
}
