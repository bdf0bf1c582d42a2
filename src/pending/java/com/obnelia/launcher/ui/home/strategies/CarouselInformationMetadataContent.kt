/*
 * Draws CarouselMetadata for one game from values captured when the object is built. The layout
 * plan sets the metadata width, and the geometry gives the reserved height and the inset padding
 * for the chosen alignment. metadataValues computes the values shown from the game when invoke
 * runs, and the game's id is passed as the key.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.metadataValues

internal class CarouselInformationMetadataContent(
    private val game: GameTile,
    private val fields: Set<GameMetadataField>,
    private val slot: CarouselMetadataSlot,
    private val plan: CarouselInformationLayout,
    private val geometry: CarouselNameBlockGeometry,
    private val alignment: CarouselHorizontalAlignment,
) {
    @Composable
    operator fun invoke() {
        // plan.metadataWidth feeds both the width argument and Modifier.width, so the outer width
        // is fixed to the same value the composable receives.
        CarouselMetadata(
            gameKey = game.id,
            metadata = metadataValues(game),
            fields = fields,
            slot = slot,
            width = plan.metadataWidth,
            reservedHeight = geometry.metadataReservedHeight,
            horizontalPadding = geometry.contentInsetPadding(alignment),
            modifier = Modifier.width(plan.metadataWidth),
        )
    }
}
