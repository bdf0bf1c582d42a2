/*
 * Draws the home-screen card for a user collection and the card for creating a new one. Both cards
 * are square in portrait and wider in other orientations, animate to 1.05 scale when highlighted
 * and tint their background while highlighted. CollectionCard also records its position in the
 * root on each layout. It scales that rectangle from its center by the current animated scale,
 * reports it to the caller while highlighted and hands it to the click callback, so the caller
 * receives the card's visibly enlarged area.
 */
package com.obnelia.launcher.ui.home.collections

import android.content.res.Configuration
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.util.unclippedBoundsInRoot

// Landscape aspect ratio for collection cards; AddCollectionCard uses it as well.
const val CARD_ASPECT_RATIO_LANDSCAPE = 1.4f

// Square card for portrait mode
private const val CARD_ASPECT_RATIO_PORTRAIT = 1.0f

/**
 * Scaled Rect centered on the same point.
 */
private fun Rect.scaledFromCenter(scale: Float): Rect {
    // At scale 1 the same rectangle is returned unchanged, with no new Rect built.
    if (scale == 1f) return this
    val centerX = left + (right - left) / 2f
    val centerY = top + (bottom - top) / 2f
    // Example: a rect from 0 to 100 wide at scale 1.05 has center 50 and half-width 52.5, giving
    // left -2.5 and right 102.5; the height is handled the same way.
    val halfWidth = (right - left) * scale / 2f
    val halfHeight = (bottom - top) * scale / 2f
    return Rect(
        left = centerX - halfWidth,
        top = centerY - halfHeight,
        right = centerX + halfWidth,
        bottom = centerY + halfHeight
    )
}

/**
 * A collection card with a fan preview of its games, its name and its game count.
 */
@Composable
fun CollectionCard(
    collection: UserCollection,
    gameCount: Int,
    previewGames: List<GameTile>,
    isHighlighted: Boolean = false,
    isHidden: Boolean = false,
    onBoundsChanged: ((Rect) -> Unit)? = null,
    onCardClick: ((Rect?) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // Holds the last measured root bounds; it stays null until the first layout, so neither the
    // bounds report nor a click can supply a rectangle before then.
    var cardBounds by remember { mutableStateOf<Rect?>(null) }
    // Portrait gets a square card; landscape gets the wider ratio
    val aspectRatio = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT) {
        CARD_ASPECT_RATIO_PORTRAIT
    } else {
        CARD_ASPECT_RATIO_LANDSCAPE
    }

    // Moves between 1 and 1.05 over several frames rather than jumping, and each intermediate
    // value is seen by the effect below.
    val scale by animateFloatAsState(
        targetValue = if (isHighlighted) 1.05f else 1f,
        label = "cardScale"
    )

    // Only the highlighted card reports its bounds
    LaunchedEffect(isHighlighted, scale, cardBounds) {
        // The effect restarts whenever highlight, scale or bounds change, including on each
        // animation frame, so the highlighted card re-reports its growing bounds while cards that
        // are not highlighted report nothing.
        if (!isHighlighted) return@LaunchedEffect
        cardBounds?.let { bounds ->
            onBoundsChanged?.invoke(bounds.scaledFromCenter(scale))
        }
    }

    // A hidden card is drawn fully transparent and gets no click handler, so tapping its empty
    // space does nothing; with no callback, the plain Modifier adds no behaviour.
    val clickableModifier = if (onCardClick != null && !isHidden) {
        Modifier.clickable {
            // Passes null when clicked before the first layout has set cardBounds.
            onCardClick(cardBounds?.scaledFromCenter(scale))
        }
    } else {
        Modifier
    }

    // Alpha 0 only makes a hidden card invisible, so it still takes its full layout space and
    // keeps its place in the grid.
    Surface(
        modifier = modifier
            .aspectRatio(aspectRatio)
            .scale(scale)
            .alpha(if (isHidden) 0f else 1f)
            .then(clickableModifier)
            .onGloballyPositioned { coordinates ->
                val newBounds = coordinates.unclippedBoundsInRoot()
                // Writing state only when the bounds differ avoids a recomposition and an effect
                // restart on layout passes that produce identical bounds.
                if (newBounds != cardBounds) cardBounds = newBounds
            },
        shape = RoundedCornerShape(16.dp),
        color = if (isHighlighted) {
            // A highlighted card gets a 40% opacity primary-container background; other cards stay
            // transparent.
            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
        } else {
            Color.Transparent
        },
        tonalElevation = 0.dp
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Fan card preview of the collection's games
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(start = 8.dp, top = 16.dp, end = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The preview fills the weighted box, which takes whatever height remains after
                // the name and count column below it.
                FanCardPreview(
                    games = previewGames,
                    highlighted = isHighlighted,
                    showTextOverlay = true,
                    modifier = Modifier.fillMaxSize()
                )
            }

            // Collection name + game count below the fan cards
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The name is kept to one centered line, and long names end in an ellipsis.
                Text(
                    text = collection.name,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                    color = if (isHighlighted) Color.White else MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(modifier = Modifier.height(2.dp))
                // gameCount is passed twice: once to pick the plural form and once as the format
                // argument, so for example 1 and 5 can select different quantity strings.
                Text(
                    text = pluralStringResource(
                        com.obnelia.launcher.R.plurals.platform_games_count,
                        gameCount,
                        gameCount
                    ),
                    style = MaterialTheme.typography.labelSmall,
                    color = if (isHighlighted) Color.White.copy(alpha = 0.7f) else MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f)
                )
            }
        }
    }
}

/**
 * "Add Collection" card.
 */
@Composable
fun AddCollectionCard(
    isHighlighted: Boolean = false,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null
) {
    // Match CollectionCard aspect ratio based on orientation
    val aspectRatio = if (LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT) {
        CARD_ASPECT_RATIO_PORTRAIT
    } else {
        CARD_ASPECT_RATIO_LANDSCAPE
    }

    // Uses the same highlight scale as CollectionCard, but this card has no bounds tracking and no
    // hidden state.
    val scale by animateFloatAsState(
        targetValue = if (isHighlighted) 1.05f else 1f,
        label = "addCardScale"
    )

    // Without an onClick callback the card is shown but cannot be clicked.
    val clickableModifier = if (onClick != null) {
        Modifier.clickable { onClick() }
    } else {
        Modifier
    }

    Surface(
        modifier = modifier
            .aspectRatio(aspectRatio)
            .scale(scale)
            .then(clickableModifier),
        shape = RoundedCornerShape(16.dp),
        color = if (isHighlighted) {
            MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
        } else {
            Color.Transparent
        },
        tonalElevation = 0.dp
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The content description gives accessibility services a label, since the card shows
            // only the plus icon.
            Icon(
                imageVector = Icons.Default.Add,
                contentDescription = stringResource(com.obnelia.launcher.R.string.cd_create_collection),
                modifier = Modifier.size(36.dp),
                tint = if (isHighlighted) {
                    Color.White
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            )
        }
    }
}
