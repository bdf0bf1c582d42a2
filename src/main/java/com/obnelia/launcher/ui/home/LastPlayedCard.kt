package com.obnelia.launcher.ui.home

import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.R

private val LastPlayedCardShape = RoundedCornerShape(12.dp)
private val LastPlayedCoverShape = RoundedCornerShape(6.dp)

/**
 * The last-played card of a platform slide: the game's cover, its title and when it was last
 * played (by tier), and a Play chip. Opening from the card passes the cover's bounds so the launch
 * animation starts from it; the bounds are also reported through [onCardPositioned].
 */
@Composable
fun LastPlayedCard(
    game: GameTile,
    onOpen: (Rect?) -> Unit,
    onCardPositioned: (Rect) -> Unit,
    isLaunching: Boolean,
    playButtonLabel: String?,
    showPlayButtonGamepadPress: Boolean,
    animateCover: Boolean,
    onSpinRotationChanged: (() -> Float) -> Unit,
    highlightCover: Boolean,
    tier: LastPlayedCardTier,
    arrangement: LastPlayedCardArrangement,
    bodyStyles: LastPlayedCardParts?,
    background: LastPlayedCardBackground,
    modifier: Modifier = Modifier,
) {
    val parts = bodyStyles ?: rememberLastPlayedCardParts()
    val metrics = rememberLastPlayedTextMetrics()
    val cardBounds: MutableState<Rect> = remember(game.id) { mutableStateOf(Rect.Zero) }
    val content = LastPlayedCardContent(
        arrangement = arrangement,
        chipGap = metrics.chipGap,
        laidOut = parts,
        contentSpacing = metrics.chipGap,
        playHintLabel = playButtonLabel ?: stringResource(R.string.search_hint_launch),
        isPlayButtonGamepadPressed = showPlayButtonGamepadPress,
        buttonPaddingH = 12.dp,
        buttonPaddingV = 6.dp,
        onPlay = { bounds -> onOpen(bounds.takeIf { it != Rect.Zero }) },
        cardBounds = cardBounds,
        game = game,
        coverWidth = parts.coverWidth,
        coverHeight = parts.coverHeight,
        isAnimating = animateCover,
        onPositioned = onCardPositioned,
        isActive = highlightCover,
        onSpinRotationChanged = onSpinRotationChanged,
        tier = tier,
        titleMaxLines = tier.titleMaxLines,
        infoSpacing = metrics.spacing,
    )
    LastPlayedCardFrame(
        background = background,
        coverUri = game.coverArtUri,
        modifier = modifier
            // The source card hides while its launch animation reproduces it.
            .graphicsLayer { alpha = if (isLaunching) 0f else 1f }
            .clickable { onOpen(cardBounds.value.takeIf { it != Rect.Zero }) },
    ) {
        content()
    }
}

/** The card shown when the platform has no last-played game yet. */
@Composable
fun LastPlayedEmptyCard(
    installed: Boolean,
    bodyStyles: LastPlayedCardParts?,
    arrangement: LastPlayedCardArrangement,
    background: LastPlayedCardBackground,
    modifier: Modifier = Modifier,
) {
    val parts = bodyStyles ?: rememberLastPlayedCardParts()
    LastPlayedCardFrame(background = background, coverUri = null, modifier = modifier) {
        val placeholder = @Composable {
            Box(
                modifier = Modifier
                    .size(parts.coverWidth, parts.coverHeight)
                    .clip(LastPlayedCoverShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)),
            )
        }
        val text = @Composable {
            Text(
                text = stringResource(R.string.slide_layout_last_played_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(alpha = if (installed) 0.85f else 0.5f),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
        if (arrangement == LastPlayedCardArrangement.Portrait) {
            Column(
                modifier = Modifier.padding(horizontal = parts.paddingHorizontal, vertical = parts.paddingVertical),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(parts.paddingVertical),
            ) {
                placeholder()
                text()
            }
        } else {
            Row(
                modifier = Modifier.padding(horizontal = parts.paddingHorizontal, vertical = parts.paddingVertical),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(parts.paddingHorizontal),
            ) {
                placeholder()
                text()
            }
        }
    }
}

/** The card's plate: a plain surface, the blurred-down game cover, or nothing. */
@Composable
private fun LastPlayedCardFrame(
    background: LastPlayedCardBackground,
    coverUri: String?,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    Box(modifier = modifier.clip(LastPlayedCardShape)) {
        when (background) {
            LastPlayedCardBackground.Plain -> Box(
                Modifier
                    .matchParentSize()
                    .background(Color.Black.copy(alpha = 0.55f)),
            )
            LastPlayedCardBackground.Cover -> {
                if (coverUri != null) {
                    AsyncImage(
                        model = coverUri,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.matchParentSize().graphicsLayer { alpha = 0.35f },
                    )
                }
                Box(Modifier.matchParentSize().background(Color.Black.copy(alpha = 0.45f)))
            }
            LastPlayedCardBackground.Transparent -> Unit
        }
        content()
    }
}

/** The game's cover, spinning while [isAnimating] and [isActive]; reports its bounds in root. */
@Composable
internal fun LastPlayedCoverSlot(
    game: GameTile,
    coverWidth: Dp,
    coverHeight: Dp,
    isAnimating: Boolean,
    onPositioned: (Rect) -> Unit,
    isActive: Boolean,
    onSpinRotationChanged: (() -> Float) -> Unit,
) {
    val spin = rememberCoverSpinRotation(enabled = isAnimating, isActive = isActive, key = game.id)
    LaunchedEffect(spin) { onSpinRotationChanged { spin.rotation.value } }
    Box(
        modifier = Modifier
            .size(coverWidth, coverHeight)
            .onGloballyPositioned { onPositioned(it.boundsInRoot()) }
            .graphicsLayer { if (spin.transformActive.value) rotationZ = spin.rotation.value }
            .clip(LastPlayedCoverShape)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .then(
                if (isActive) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, LastPlayedCoverShape) else Modifier
            ),
    ) {
        if (game.coverArtUri != null) {
            AsyncImage(
                model = game.coverArtUri,
                contentDescription = game.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.size(coverWidth, coverHeight),
            )
        }
    }
}

/** The Play chip; compact keeps only a square with the label's first letter. */
@Composable
internal fun LastPlayedPlayButton(
    playHintLabel: String,
    isPlayButtonGamepadPressed: Boolean,
    buttonPaddingH: Dp,
    buttonPaddingV: Dp,
    chipGap: Dp,
    compact: Boolean,
    onPlay: () -> Unit,
) {
    val pressed = isPlayButtonGamepadPressed
    val container = if (pressed) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.primaryContainer
    val contentColor = if (pressed) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onPrimaryContainer
    Box(
        modifier = Modifier
            .then(if (compact) Modifier.size(LastPlayedCardParts.compactPlayButtonSize) else Modifier)
            .clip(RoundedCornerShape(50))
            .background(container)
            .clickable(onClick = onPlay)
            .padding(horizontal = if (compact) 0.dp else buttonPaddingH, vertical = if (compact) 0.dp else buttonPaddingV),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (compact) "\u25B6" else "\u25B6  $playHintLabel",
            color = contentColor,
            style = MaterialTheme.typography.labelLarge,
            maxLines = 1,
            modifier = Modifier.padding(horizontal = if (compact) 0.dp else chipGap / 2),
        )
    }
}

@Composable
private fun LastPlayedTitleBlock(
    game: GameTile,
    tier: LastPlayedCardTier,
    titleMaxLines: Int,
    infoSpacing: Dp,
) {
    if (tier.showsTitle) {
        Text(
            text = game.title,
            style = MaterialTheme.typography.titleMedium,
            color = Color.White,
            maxLines = titleMaxLines,
            overflow = TextOverflow.Ellipsis,
        )
    }
    val lastPlayedAt = game.lastPlayedAt
    if (tier.showsTimestamp && lastPlayedAt != null) {
        Text(
            text = DateUtils.getRelativeTimeSpanString(lastPlayedAt).toString(),
            style = MaterialTheme.typography.bodySmall,
            color = Color.White.copy(alpha = 0.75f),
            maxLines = 1,
            modifier = Modifier.padding(top = infoSpacing),
        )
    }
}

/** Column arrangement: title and timestamp above the Play chip, beside the cover. */
@Composable
internal fun RowScope.LastPlayedColumnContent(
    game: GameTile,
    tier: LastPlayedCardTier,
    titleMaxLines: Int,
    coverHeight: Dp,
    infoSpacing: Dp,
    playButton: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.weight(1f, fill = false).widthIn(min = 0.dp),
        verticalArrangement = Arrangement.spacedBy(infoSpacing),
    ) {
        LastPlayedTitleBlock(game, tier, titleMaxLines, infoSpacing)
        playButton()
    }
}

/** Row arrangement: cover, then the text block, then the Play chip at the end. */
@Composable
internal fun RowScope.LastPlayedRowContent(
    game: GameTile,
    tier: LastPlayedCardTier,
    titleMaxLines: Int,
    coverSlot: @Composable () -> Unit,
    playButton: @Composable () -> Unit,
) {
    coverSlot()
    if (tier.showsTitle || tier.showsTimestamp) {
        Column(modifier = Modifier.weight(1f, fill = false)) {
            LastPlayedTitleBlock(game, tier, titleMaxLines, 0.dp)
        }
    }
    playButton()
}
