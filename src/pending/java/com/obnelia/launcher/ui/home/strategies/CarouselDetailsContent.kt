/*
 * Holds one game's tile, metadata fields, metadata slot, name-block geometry and layout config, so
 * that CarouselInformation can later be drawn with no arguments. The horizontal alignment is taken
 * from the config at each invoke, and the modifier is left empty.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.metadata.GameMetadataField

internal class CarouselDetailsContent(
    private val game: GameTile,
    private val metadataFields: Set<GameMetadataField>,
    private val metadataSlot: CarouselMetadataSlot,
    private val geometry: CarouselNameBlockGeometry,
    private val config: CarouselLayoutConfig,
) {
    @Composable
    operator fun invoke() {
        CarouselInformation(
            game = game,
            metadataFields = metadataFields,
            metadataSlot = metadataSlot,
            geometry = geometry,
            alignment = config.horizontalAlignment,
            modifier = Modifier,
        )
    }
}
