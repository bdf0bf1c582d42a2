/*
 * Draws CarouselInformation for one game inside a Column and fills the column's width. Unlike the
 * fixed-slot variant, the metadata slot is looked up per game through a function.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.metadata.GameMetadataField

internal class CarouselNameBlockSlotContent(
    private val game: GameTile,
    private val metadataFields: Set<GameMetadataField>,
    private val metadataSlotFor: (GameTile) -> CarouselMetadataSlot,
    private val gameGeometry: CarouselNameBlockGeometry,
    private val config: CarouselLayoutConfig,
) {
    /**
     * As a ColumnScope extension, this can only be called from a Column's content lambda.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // metadataSlotFor is called again on each recomposition of this invoke; its result is not
        // cached.
        CarouselInformation(
            game = game,
            metadataFields = metadataFields,
            metadataSlot = metadataSlotFor(game),
            geometry = gameGeometry,
            alignment = config.horizontalAlignment,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
