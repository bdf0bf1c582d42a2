/*
 * Draws the active game's name through ActiveGameName. Display mode, title style and alignment
 * come from the layout config, and logo height, maximum height and width come from the name-block
 * geometry. The caller's modifier is extended with geometry.information.metadataWidth and then the
 * alignment-dependent inset padding.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import coil.size.Size
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.GameTile

internal class CarouselNameContent(
    private val game: GameTile,
    private val config: CarouselLayoutConfig,
    private val titleWrap: Boolean,
    private val geometry: CarouselNameBlockGeometry,
    private val logoDecodeSize: Size,
    private val scrollInProgress: () -> Boolean,
) {
    /**
     * scrollInProgress is passed on as a function, so ActiveGameName reads the current scroll
     * state each time it calls it.
     */
    @Composable
    operator fun invoke(modifier: Modifier) {
        // Width is applied before padding, so the inset shrinks the content inside metadataWidth
        // instead of widening the block.
        ActiveGameName(
            game = game,
            nameDisplay = config.nameDisplay,
            titleStyle = config.titleStyle,
            titleWrap = titleWrap,
            logoHeight = geometry.logoBoxHeight,
            titleLogoDecodeSize = logoDecodeSize,
            width = geometry.information.metadataWidth,
            maxHeight = geometry.titleCardHeight,
            textAlign = carouselTitleAlignment(config.horizontalAlignment),
            horizontalAlignment = config.horizontalAlignment,
            scrollInProgress = scrollInProgress,
            modifier = modifier
                .width(geometry.information.metadataWidth)
                .padding(geometry.contentInsetPadding(config.horizontalAlignment)),
        )
    }
}
