/*
 * Builds the composable that draws the active game's name block at a title position the caller
 * picks. The returned lambda draws nothing when activeGame is null. Otherwise it remembers a
 * metadata action and passes it to CarouselNameBlockSlot. It also passes the geometry, logo decode
 * size and title-scroll check, plus the receiver's achievements, config and titleWrap.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import coil.size.Size
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.metadata.GameMetadataField

@Composable
internal fun FlexibleCarouselViewStrategy.nameBlockSlot(
    activeGame: GameTile?,
    displayActiveIndex: Int,
    nameBlockGeometry: CarouselNameBlockGeometry,
    carouselLogoDecodeSize: Size,
    metadataFields: Set<GameMetadataField>,
    metadataStyle: CarouselMetadataStyle,
    titleScrollInProgress: () -> Boolean,
): @Composable (CarouselTitlePosition) -> Unit = { position ->
    activeGame?.let { game ->
        val metadataAction = remember(metadataFields, metadataStyle) {
            // The remember keys leave out the game, so a new active game reuses the action until
            // metadataFields or metadataStyle change.
            nameBlockSlotMetadataAction(metadataFields, metadataStyle)
        }
        CarouselNameBlockSlot(
            metadataAction = metadataAction,
            position = position,
            activeGame = game,
            displayActiveIndex = displayActiveIndex,
            achievements = achievements,
            onOpenAchievements = onOpenAchievements,
            nameBlockGeometry = nameBlockGeometry,
            config = config,
            carouselLogoDecodeSize = carouselLogoDecodeSize,
            metadataFields = metadataFields,
            titleScrollInProgress = titleScrollInProgress,
            titleWrap = titleWrap,
        )
    }
}
