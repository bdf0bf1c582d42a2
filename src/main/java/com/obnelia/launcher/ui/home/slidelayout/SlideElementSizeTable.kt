package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.ui.home.collections.FanPreviewGeometry
import com.obnelia.launcher.ui.home.collections.TALLEST_FAN_ASPECT

/**
 * Per-kind element sizes in Dp. reference() gives the base values, and scaledBy derives scaled
 * copies.
 */
data class SlideElementSizeTable(
    val lastPlayedCard: DpSize,
    val lastPlayedMinWidth: Dp,
    val lastPlayedPortraitMinWidth: Dp,
    val lastPlayedPortraitMinHeight: Dp,
    val coverCardWidthMedium: Dp,
    val coverFanArc: Dp,
    val logoBox: DpSize,
    val logoBoxExpanded: DpSize,
    val name: DpSize
) {
    companion object {
        private val REFERENCE_LAST_PLAYED_CARD_WIDTH = 350.dp
        private val REFERENCE_LAST_PLAYED_CARD_PADDING = 12.dp
        private val REFERENCE_LAST_PLAYED_COVER_HEIGHT = 80.dp
        /** Mini-card breakpoints. */
        private val REFERENCE_LAST_PLAYED_MIN_WIDTH = 194.5.dp
        private val REFERENCE_LAST_PLAYED_PORTRAIT_MIN_WIDTH = 108.dp
        private val REFERENCE_LAST_PLAYED_PORTRAIT_MIN_HEIGHT = 128.dp
        private val REFERENCE_PREVIEW_CARD_WIDTH = 120.dp
        private val REFERENCE_COVERS_ARC = 4.dp
        /** Boxed logo size. */
        private val REFERENCE_LOGO_WIDTH = 280.dp
        private val REFERENCE_LOGO_HEIGHT = 72.dp
        /** Expanded logo box size: bigger than the regular box. */
        private val REFERENCE_LOGO_EXPANDED_WIDTH = 400.dp
        private val REFERENCE_LOGO_EXPANDED_HEIGHT = 160.dp
        /** Standalone name box size. */
        private val REFERENCE_NAME_WIDTH = 400.dp
        private val REFERENCE_NAME_HEIGHT = 72.dp

        const val COVERS_SCALE_SMALL = 0.75f

        /**
         * The card height is the cover height plus padding on both sides: 80 + 12 * 2 = 104dp, so
         * the reference card is 350 x 104dp.
         */
        fun reference(): SlideElementSizeTable = SlideElementSizeTable(
            lastPlayedCard = DpSize(
                REFERENCE_LAST_PLAYED_CARD_WIDTH,
                REFERENCE_LAST_PLAYED_CARD_PADDING * 2 + REFERENCE_LAST_PLAYED_COVER_HEIGHT
            ),
            lastPlayedMinWidth = REFERENCE_LAST_PLAYED_MIN_WIDTH,
            lastPlayedPortraitMinWidth = REFERENCE_LAST_PLAYED_PORTRAIT_MIN_WIDTH,
            lastPlayedPortraitMinHeight = REFERENCE_LAST_PLAYED_PORTRAIT_MIN_HEIGHT,
            coverCardWidthMedium = REFERENCE_PREVIEW_CARD_WIDTH,
            coverFanArc = REFERENCE_COVERS_ARC,
            logoBox = DpSize(REFERENCE_LOGO_WIDTH, REFERENCE_LOGO_HEIGHT),
            logoBoxExpanded = DpSize(REFERENCE_LOGO_EXPANDED_WIDTH, REFERENCE_LOGO_EXPANDED_HEIGHT),
            name = DpSize(REFERENCE_NAME_WIDTH, REFERENCE_NAME_HEIGHT)
        )
    }

    fun sizeOf(kind: SlideElementKind): SlideElementSize = when (kind) {
        SlideElementKind.Logo, SlideElementKind.GameLogo -> logoBox.toSize()
        // App icon: a square at the logo box's height.
        SlideElementKind.Icon -> SlideElementSize(logoBox.height, logoBox.height)
        // Covers fan at the medium card width.
        SlideElementKind.Covers -> coversMotionSize(coverCardWidthMedium)
        SlideElementKind.LastPlayed -> lastPlayedCard.toSize()
        SlideElementKind.Name, SlideElementKind.GameTitle -> name.toSize()
        // Rich sections share the last-played card size.
        SlideElementKind.Achievements, SlideElementKind.Details -> lastPlayedCard.toSize()
    }

    /** Boxed size; [expanded] selects the expanded logo box for the logo and icon. */
    fun boxedSize(kind: SlideElementKind, expanded: Boolean): SlideElementSize {
        // Only Logo and Icon use the expanded box. GameLogo falls through to sizeOf and always
        // gets the regular box.
        val logo = if (expanded) logoBoxExpanded else logoBox
        return when (kind) {
            SlideElementKind.Logo -> logo.toSize()
            // Square: the height follows the logo's height, not its own.
            SlideElementKind.Icon -> SlideElementSize(logo.height, logo.height)
            else -> sizeOf(kind)
        }
    }

    /**
     * A factor of exactly 1 returns this same instance. With factor 0.5, the logo box becomes 140
     * x 36dp and the last-played card 175 x 52dp.
     */
    fun scaledBy(factor: Float): SlideElementSizeTable = if (factor == 1f) this else copy(
        lastPlayedCard = lastPlayedCard * factor,
        lastPlayedMinWidth = lastPlayedMinWidth * factor,
        lastPlayedPortraitMinWidth = lastPlayedPortraitMinWidth * factor,
        lastPlayedPortraitMinHeight = lastPlayedPortraitMinHeight * factor,
        logoBox = logoBox * factor,
        logoBoxExpanded = logoBoxExpanded * factor
        // Cover card width, fan arc and name box keep their unscaled values.
    )

    private fun DpSize.toSize() = SlideElementSize(width, height)

    /** Size of the five-card cover fan in motion at [cardWidth]. */
    fun coversMotionSize(cardWidth: Dp): SlideElementSize {
        // The card height is the width divided by TALLEST_FAN_ASPECT, so the box is sized for the
        // tallest card shape. coverFanArc is passed as the maximum arc and is never scaled.
        val s = FanPreviewGeometry.motionSize(
            cardCount = 5,
            cardWidth = cardWidth,
            tallestCardHeight = cardWidth / TALLEST_FAN_ASPECT,
            arcHeight = coverFanArc
        )
        return SlideElementSize(s.width, s.height)
    }
}
