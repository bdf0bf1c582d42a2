package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.modifiers.soundFocus

/**
 * The requester of an achievement tile: the caller's default requester for the first tile while
 * that tile owns default focus, otherwise the tile's own one. A null id, or an id without a
 * requester, gives null.
 */
internal fun requesterFor(
    firstId: Int?,
    firstTileOwnsDefaultFocus: Boolean,
    defaultFocusRequester: FocusRequester?,
    focusRequesters: Map<Int, FocusRequester>,
    achievementId: Int?,
): FocusRequester? {
    val targetId = achievementId ?: return null
    return if (targetId == firstId && firstTileOwnsDefaultFocus && defaultFocusRequester != null) {
        defaultFocusRequester
    } else {
        focusRequesters[targetId]
    }
}

/**
 * Clearance kept below a focused icon: 1.5% of the first visible achievement tile (or of the
 * minimum tile size when none is visible), the scaled focus ring extent and 2px.
 */
internal fun currentFocusBufferPx(
    state: LazyGridState,
    minTileSizePx: Int,
    ringExtentScaledPx: Int,
    headerItems: Int,
): Int {
    val firstVisibleAchievement = state.layoutInfo.visibleItemsInfo.firstOrNull { itemInfo ->
        itemInfo.index >= headerItems
    }
    val tileHeightPx = firstVisibleAchievement?.size?.height ?: minTileSizePx
    return (tileHeightPx * (1.015f - 1f)).toInt() + ringExtentScaledPx + 2
}

/** Spinner shown while achievements load; it holds the default focus so the caller's request lands. */
@Composable
internal fun LoadingState(
    modifier: Modifier = Modifier,
    firstFocusRequester: FocusRequester?,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .let { if (firstFocusRequester != null) it.focusRequester(firstFocusRequester) else it }
            .focusable(),
        contentAlignment = Alignment.Center,
    ) {
        CircularProgressIndicator()
    }
}

/**
 * Title and body for the states without achievements. With both [actionLabel] and [onAction] an
 * action button is shown and takes [focusRequester]; otherwise the message itself does.
 */
@Composable
internal fun MessageState(
    title: String,
    body: String,
    modifier: Modifier = Modifier,
    actionLabel: String? = null,
    onAction: (() -> Unit)? = null,
    focusRequester: FocusRequester? = null,
) {
    val hasAction = actionLabel != null && onAction != null
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(16.dp)
            .let { if (!hasAction && focusRequester != null) it.focusRequester(focusRequester) else it }
            .let { if (!hasAction) it.focusable() else it },
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
        )
        Text(
            text = body,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        if (actionLabel != null && onAction != null) {
            SettingsFilledActionButton(
                text = actionLabel,
                onClick = onAction,
                soundManager = LocalSoundManager.current,
                requester = focusRequester,
            )
        }
    }
}

/** Game icon, title and progress of a loaded achievement set. */
@Composable
internal fun LoadedHeader(header: RetroAchievementsUiState.Header) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (header.iconUrl != null) {
            AsyncImage(
                model = header.iconUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(56.dp)
                    .clip(RoundedCornerShape(dimensionResource(R.dimen.ra_achievement_icon_corner_radius))),
                contentScale = ContentScale.Fit,
            )
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = header.title,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            AchievementProgressSummary(header)
        }
    }
}

/**
 * Progress of the set and, when there is one, the latest unlock card. The card takes
 * [firstFocusRequester] and sends DPAD-DOWN to [firstAchievementFocusRequester].
 */
@Composable
internal fun LoadedOverlaySummary(
    header: RetroAchievementsUiState.Header,
    firstFocusRequester: FocusRequester?,
    firstAchievementFocusRequester: FocusRequester?,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        AchievementProgressSummary(header)
        header.latestUnlock?.let { latestUnlock ->
            LatestUnlockCard(
                latestUnlock = latestUnlock,
                modifier = Modifier.fillMaxWidth(),
                requester = firstFocusRequester,
                downRequester = firstAchievementFocusRequester,
            )
        }
    }
}

@Composable
private fun AchievementProgressSummary(header: RetroAchievementsUiState.Header) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (header.highestAward != null) {
                Icon(
                    imageVector = Icons.Filled.EmojiEvents,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = GoldBadgeColor,
                )
            }
            Text(
                text = "${header.earned} / ${header.total} · ${header.percent}%",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = "${header.pointsEarned} / " +
                    stringResource(R.string.ra_achievement_points, header.pointsTotal),
                style = MaterialTheme.typography.labelMedium,
                color = raAccentGoldOnSurface(),
            )
        }
        LinearProgressIndicator(
            progress = { header.percent / 100f },
            modifier = Modifier.fillMaxWidth(),
            trackColor = raProgressTrackColor(),
        )
    }
}

/** One row of the achievement list, drawn by [AchievementRowItem]. */
@Composable
internal fun LazyItemScope.AchievementListRow(
    row: Int,
    rowCount: Int,
    spacing: Dp,
    columnCount: Int,
    achievements: List<RetroAchievementsUiState.Achievement>,
    onAchievementFocused: (Int) -> Unit,
    inputModeManager: InputModeManager,
    firstAchievementId: Int?,
    listTileOwnsDefaultFocus: Boolean,
    firstFocusRequester: FocusRequester?,
    achievementFocusRequesters: Map<Int, FocusRequester>,
) {
    val rowItem = AchievementRowItem(
        listRowCount = rowCount,
        listRowSpacing = spacing,
        listColumns = columnCount,
        achievements = achievements,
        onAchievementFocused = onAchievementFocused,
        inputModeManager = inputModeManager,
        firstId = firstAchievementId,
        firstTileOwnsDefaultFocus = listTileOwnsDefaultFocus,
        defaultFocusRequester = firstFocusRequester,
        focusRequesters = achievementFocusRequesters,
    )
    with(rowItem) { this@AchievementListRow.invoke(row) }
}

/**
 * Card of one achievement in the list: badge, title, description, status and points. [onFocused]
 * runs when the card gains focus, [onKeyboardOrDpadFocus] when it is clicked.
 */
@Composable
internal fun RaAchievementRow(
    achievement: RetroAchievementsUiState.Achievement,
    onFocused: () -> Unit,
    onKeyboardOrDpadFocus: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val earned = achievement.isEarned
    val colors = raCardSurfaceColors(earned)
    val soundManager = LocalSoundManager.current
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(dimensionResource(R.dimen.ra_achievement_icon_corner_radius))
    val borderColor = if (focused) MaterialTheme.colorScheme.primary else colors.border
    val borderWidth = if (focused) {
        dimensionResource(R.dimen.ra_achievement_icon_focus_border_width)
    } else {
        dimensionResource(R.dimen.ra_latest_card_border_width)
    }
    val metaLabels = achievementMetaLabels(achievement)
    Surface(
        modifier = modifier
            .onFocusChanged {
                focused = it.isFocused
                if (it.isFocused) onFocused()
            }
            .soundFocus(soundManager)
            .clickable(interactionSource = null, indication = null, onClick = onKeyboardOrDpadFocus),
        shape = shape,
        color = colors.container,
        border = BorderStroke(borderWidth, borderColor),
    ) {
        Row(
            modifier = Modifier
                .drawBehind {
                    colors.earnedOverlay?.let { drawRect(it) }
                    drawLine(colors.edgeHighlight, Offset(0f, 0f), Offset(size.width, 0f), 1.dp.toPx())
                }
                .padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AchievementBadgeArt(
                badgeUrl = if (earned) achievement.badgeUrlEarned else achievement.badgeUrlLocked,
                earned = earned,
                modifier = Modifier.size(48.dp),
            )
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text(
                    text = achievement.title,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.title,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                if (achievement.description.isNotBlank()) {
                    Text(
                        text = achievement.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.description,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Text(
                    text = metaLabels.joinToString(" · "),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.points,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            PointsPill(points = achievement.points, type = achievement.type)
        }
    }
}

/** Badge tile of the icons grid; it grows and shows a primary border while focused. */
@Composable
internal fun AchievementIcon(
    achievement: RetroAchievementsUiState.Achievement,
    focusRequester: FocusRequester?,
    modifier: Modifier = Modifier,
) {
    val earned = achievement.isEarned
    val ownRequester = remember { FocusRequester() }
    val requester = focusRequester ?: ownRequester
    val inputModeManager = LocalInputModeManager.current
    val soundManager = LocalSoundManager.current
    var focused by remember { mutableStateOf(false) }
    val scale by animateFloatAsState(
        targetValue = if (focused) FOCUSED_TILE_SCALE else 1f,
        label = "achievementIconScale",
    )
    val shape = RoundedCornerShape(dimensionResource(R.dimen.ra_achievement_icon_corner_radius))
    val borderColor = when {
        focused -> MaterialTheme.colorScheme.primary
        earned -> RaUnlockedBorderColor
        else -> raActionChipBorderColor()
    }
    val borderWidth = if (focused) {
        dimensionResource(R.dimen.ra_achievement_icon_focus_border_width)
    } else {
        dimensionResource(R.dimen.ra_achievement_card_border_width)
    }
    Box(
        modifier = modifier
            .aspectRatio(1f)
            .padding(4.dp)
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .onFocusChanged { focused = it.isFocused }
            .soundFocus(soundManager)
            .focusRequester(requester)
            .semantics { contentDescription = achievement.title }
            .clickable(interactionSource = null, indication = null) {
                inputModeManager.requestInputMode(InputMode.Keyboard)
                requester.safeRequestFocus()
            }
            .clip(shape)
            .background(raCardContainerColor())
            .border(borderWidth, borderColor, shape),
        contentAlignment = Alignment.Center,
    ) {
        AchievementBadgeArt(
            badgeUrl = if (earned) achievement.badgeUrlEarned else achievement.badgeUrlLocked,
            earned = earned,
            modifier = Modifier
                .fillMaxSize()
                .padding(6.dp),
        )
    }
}

/** Details of the focused icon in the grid: title, points, description and status. */
@Composable
internal fun AchievementTooltip(achievement: RetroAchievementsUiState.Achievement) {
    val colors = raCardSurfaceColors(achievement.isEarned)
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = colors.container,
        border = BorderStroke(dimensionResource(R.dimen.ra_latest_card_border_width), colors.border),
        shadowElevation = 6.dp,
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = achievement.title,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.title,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                PointsPill(points = achievement.points, type = achievement.type)
            }
            if (achievement.description.isNotBlank()) {
                Text(
                    text = achievement.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.description,
                )
            }
            Text(
                text = achievementMetaLabels(achievement).joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = colors.points,
            )
        }
    }
}
