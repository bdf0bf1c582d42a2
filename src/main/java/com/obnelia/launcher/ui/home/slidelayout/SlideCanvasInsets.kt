package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The corner keep-outs of the stage, derived from the slide's classic padding
 * and card radius on the fixed reference canvas.
 *
 * An immutable triple ([horizontalFraction]/[verticalFraction]/[cornerFloor]);
 * build absolutes via [horizontalOn]/[verticalOn] once a stage size is known.
 */
data class SlideCanvasInsets private constructor(
    /** Fraction of the slide width reserved beside each corner. */
    val horizontalFraction: Float,
    /** Fraction of the slide height reserved above/below each corner. */
    val verticalFraction: Float,
    /** Minimum keep-out, so a small slide can't shrink the corner strip below it. */
    val cornerFloor: Dp,
) {
    /** Corner keep-out width on a slide of [slideWidth]. */
    fun horizontalOn(slideWidth: Dp): Dp =
        (slideWidth * horizontalFraction).coerceAtLeast(cornerFloor)

    /** Corner keep-out height on a slide of [slideHeight]. */
    fun verticalOn(slideHeight: Dp): Dp =
        (slideHeight * verticalFraction).coerceAtLeast(cornerFloor)

    companion object {
        /** Share of the card corner radius used as the corner floor. */
        const val CORNER_CLEARANCE_SHARE = 0.6f

        /** Smallest corner floor. */
        val MIN_CORNER_FLOOR = 8.dp

        // These and MIN_CORNER_FLOOR stay declared above Reference: companion properties
        // initialize in order, and Reference reads them while it is built. Keep Reference's doc
        // numbers in step.
        private val REFERENCE_PADDING_HORIZONTAL = 32.dp
        private val REFERENCE_PADDING_VERTICAL = 20.dp
        private val REFERENCE_CARD_CORNER_RADIUS = 16.dp

        /**
         * The keep-outs for the *classic* slide (32dp horizontal, 20dp vertical
         * padding, 16dp card radius).
         */
        val Reference: SlideCanvasInsets = fromClassicPadding(
            horizontal = REFERENCE_PADDING_HORIZONTAL,
            vertical = REFERENCE_PADDING_VERTICAL,
            cornerRadius = REFERENCE_CARD_CORNER_RADIUS,
        )

        /**
         * Build the keep-outs from a slide's classic [horizontal] / [vertical]
         * padding and card [cornerRadius], expressed as fractions of the fixed
         * reference canvas so the ratio holds at any stage size.
         */
        fun fromClassicPadding(horizontal: Dp, vertical: Dp, cornerRadius: Dp): SlideCanvasInsets {
            // Fractions are taken against the fixed reference canvas rather than the live stage,
            // so horizontalOn/verticalOn can rescale them to any stage size.
            val reference = SlideCanvasScale.referenceSlide
            // The floor stays absolute dp and does not scale. For the 16dp reference radius it is
            // max(16 × 0.6, 8) = 9.6dp; radii below about 13.3dp give the 8dp minimum.
            return SlideCanvasInsets(
                horizontalFraction = SlideCanvasScale.fractionOfReference(horizontal, reference.width),
                verticalFraction = SlideCanvasScale.fractionOfReference(vertical, reference.height),
                cornerFloor = cornerFloorFor(cornerRadius),
            )
        }

        /** The corner floor for a card of [cornerRadius], never below [MIN_CORNER_FLOOR]. */
        fun cornerFloorFor(cornerRadius: Dp): Dp =
            maxOf(cornerRadius * CORNER_CLEARANCE_SHARE, MIN_CORNER_FLOOR)
    }
}
