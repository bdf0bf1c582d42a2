/*
 * Holds the sizes, flags and callbacks one carousel strategy uses to lay out a game's name block,
 * as a reusable template. contentInsetPadding places contentInset on the side named by the
 * alignment. forGame makes a per-game copy that replaces only the achievements state and the open
 * handler, which captures the game; every other value is kept.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.RaPreviewState

/** Per-strategy layout metrics and handlers for the carousel name block. */
internal data class CarouselNameBlockGeometry(
    val logoBoxHeight: Dp,
    val blockWidth: Dp,
    val information: CarouselInformationLayout,
    val informationAtTop: Boolean,
    val mergesAchievements: Boolean,
    val onOpenAchievements: () -> Unit,
    val descriptionScrollEnabled: () -> Boolean,
    val achievements: RaPreviewState,
    val achievementsSpec: CarouselAchievementsSpec,
    val achievementsLineHeight: Dp,
    val achievementsLatestHeight: Dp,
    val titleCardHeight: Dp,
    val metadataReservedHeight: Dp,
    val startPadding: Dp,
    val endPadding: Dp,
    val contentInset: Dp = 0.dp,
) {
    /** Edge-gravity inset padding for the carousel strategies. */
    fun contentInsetPadding(alignment: CarouselHorizontalAlignment): PaddingValues =
        when (alignment) {
            // Only the leading edge gets the inset, so with contentInset = 12.dp, Left gives start
            // 12.dp and end 0.dp.
            CarouselHorizontalAlignment.Left -> PaddingValues(start = contentInset)
            CarouselHorizontalAlignment.Right -> PaddingValues(end = contentInset)
            // Centered content gets zero padding on every side, so contentInset has no effect
            // here.
            CarouselHorizontalAlignment.Center -> PaddingValues()
        }

    /** Copy of this template bound to one game's achievements and open handler. */
    fun forGame(
        game: GameTile,
        achievements: RaPreviewState,
        onOpen: (GameTile) -> Unit,
    ): CarouselNameBlockGeometry = copy(
        onOpenAchievements = { onOpen(game) },
        achievements = achievements,
    )
}
