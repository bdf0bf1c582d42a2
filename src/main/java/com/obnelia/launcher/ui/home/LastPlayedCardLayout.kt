package com.obnelia.launcher.ui.home

/**
 * The full resolved layout for one Last Played card state: the arrangement (orientation),
 * richness tier, and part sizes the card renders with.
 */
data class LastPlayedCardLayout(
    val arrangement: LastPlayedCardArrangement,
    val tier: LastPlayedCardTier,
    val parts: LastPlayedCardParts,
)
