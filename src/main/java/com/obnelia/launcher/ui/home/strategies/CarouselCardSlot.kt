package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.size.Size
import com.obnelia.launcher.ui.home.CarouselLayoutConfig
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.FocusedGameAchievements
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GameTitleText
import com.obnelia.launcher.ui.home.browse.BrowsePipelineHandles
import com.obnelia.launcher.ui.home.effectiveTileAspect

/** Line heights of the focused card's achievements summary; the carousel keeps its room from the same values. */
internal val CAROUSEL_SLOT_ACHIEVEMENTS_SUMMARY_LINE_HEIGHT = 20.dp
internal val CAROUSEL_SLOT_ACHIEVEMENTS_LATEST_LINE_HEIGHT = 16.dp

/**
 * One page of the carousel: the game's cover card, at most [cardHeight] high and outlined while [focused],
 * with its title under it unless titles are hidden. The card reports its coordinates through
 * [onCardPlaced]; a tap calls [onClick] and a long press [onLongPress] with the card's bounds.
 * [logoDecodeSize] and [achievements] size the name logo and feed the achievements summary of the
 * focused card; [onOpenAchievements] opens them.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun CarouselCardSlot(
    game: GameTile,
    config: CarouselLayoutConfig,
    cardHeight: Dp,
    focused: Boolean,
    titleWrap: Boolean,
    logoDecodeSize: Size?,
    browseSupport: BrowsePipelineHandles,
    achievements: () -> FocusedGameAchievements?,
    onOpenAchievements: () -> Unit,
    onCardPlaced: (LayoutCoordinates) -> Unit,
    onClick: () -> Unit,
    onLongPress: (Rect) -> Unit,
    modifier: Modifier = Modifier,
) {
    var bounds by remember { mutableStateOf(Rect.Zero) }
    val shape = RoundedCornerShape(carouselCardCornerRadius(config.heightRatio))
    val outline = config.showCardOutline && focused && browseSupport.outlineWidthPx > 0f
    val showTitle = config.titlePosition != CarouselTitlePosition.Hidden
    Column(
        modifier = modifier.padding(top = CAROUSEL_PAGER_TOP_PADDING, bottom = carouselBlockChromeInset(showTitle)),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(carouselNameGap(config.titlePosition), Alignment.CenterVertically),
    ) {
        Box(
            modifier = Modifier
                .heightIn(max = cardHeight)
                .aspectRatio(game.effectiveTileAspect(), matchHeightConstraintsFirst = true)
                .onGloballyPositioned { coordinates ->
                    bounds = coordinates.boundsInRoot()
                    onCardPlaced(coordinates)
                }
                .clip(shape)
                .background(game.accent)
                .then(
                    if (outline) {
                        Modifier.border(
                            (browseSupport.outlineWidthPx / 2f).dp,
                            MaterialTheme.colorScheme.primary,
                            shape,
                        )
                    } else {
                        Modifier
                    },
                )
                .combinedClickable(onClick = onClick, onLongClick = { onLongPress(bounds) }),
            contentAlignment = Alignment.Center,
        ) {
            val cover = game.coverArtUri?.takeIf { it.isNotBlank() }
            if (cover != null) {
                AsyncImage(
                    model = cover,
                    contentDescription = game.title,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.matchParentSize(),
                )
            }
        }
        if (showTitle) {
            GameTitleText(
                title = game.title,
                isFavorite = game.isFavorite,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onBackground,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
                maxLines = if (titleWrap) 2 else 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (focused) {
            achievements()?.takeIf { it.romId == game.id }?.let {
                CarouselAchievements(
                    state = it.state,
                    spec = CarouselAchievementsTuning.ACTIVE,
                    summaryLineHeight = CAROUSEL_SLOT_ACHIEVEMENTS_SUMMARY_LINE_HEIGHT,
                    latestLineHeight = CAROUSEL_SLOT_ACHIEVEMENTS_LATEST_LINE_HEIGHT,
                    onClick = onOpenAchievements,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}
