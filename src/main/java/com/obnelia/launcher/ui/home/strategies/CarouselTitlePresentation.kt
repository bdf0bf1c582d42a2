package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.text.style.TextOverflow

import com.obnelia.launcher.ui.designsystem.style.TextReadability

/**
 * Single bare-title presentation decision.
 *
 * Emitted by
 * [carouselTitleCardPresentation][com.obnelia.launcher.ui.home.strategies.carouselTitleCardPresentation].
 */
data class CarouselTitlePresentation(
    val maxLines: Int,
    val overflow: TextOverflow,
    /** Non-null when the card is too light for palette text — see [carouselInCardReadability]. */
    val readability: TextReadability?,
    /** Whether the title scrolls as a marquee. */
    val marquee: Boolean,
)
