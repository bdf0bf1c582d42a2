package com.obnelia.launcher.ui.home.slidelayout

/**
 * One canvas rectangle, in canvas fractions 0..1. [align] decides where the content sits inside
 * the box, while [gap] and [inset] describe the spacing around and inside it.
 */
data class SlideZone(
    val left: Float = 0f,
    val top: Float = 0f,
    val width: Float = 1f,
    val height: Float = 1f,
    /** Where the content sits inside the box. */
    val align: SlideAnchor = SlideAnchor.Center,
    val gap: SlideGap = SlideGap.Auto,
    val inset: SlideInset = SlideInset.Auto,
    val rows: List<SlideRow> = emptyList(),
) {
    /**
     * Derived, never clamped: left 0.25 and width 0.5 give right 0.75, and a zone off the canvas
     * can give more than 1.
     */
    internal val right: Float get() = left + width
    internal val bottom: Float get() = top + height

    /** True when the zone has a positive size and lies within the canvas, within [EPSILON]. */
    internal fun isOnCanvas(): Boolean =
        left >= -EPSILON && top >= -EPSILON &&
            width > EPSILON && height > EPSILON &&
            right <= 1f + EPSILON && bottom <= 1f + EPSILON

    /** True when the two zones share more than an [EPSILON]-wide edge. */
    internal fun overlaps(other: SlideZone): Boolean =
        left < other.right - EPSILON && other.left < right - EPSILON &&
            top < other.bottom - EPSILON && other.top < bottom - EPSILON

    companion object {
        // Tolerance for comparing canvas fractions.
        const val EPSILON = 0.0001f
    }
}
