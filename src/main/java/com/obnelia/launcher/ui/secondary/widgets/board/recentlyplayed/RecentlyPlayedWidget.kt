package com.obnelia.launcher.ui.secondary.widgets.board.recentlyplayed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.RecentlyPlayedWidgetUiState
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize
import com.obnelia.launcher.ui.secondary.widgets.board.LocalBoardWidgetLaunchHost

/** How many covers each slot size shows. */
private fun RecentlyPlayedWidgetUiState.visibleGames(slotSize: ExternalWidgetBoardSlotSize): List<GameTile> =
    games.take(
        when (slotSize) {
            ExternalWidgetBoardSlotSize.FullBoard -> 6
            ExternalWidgetBoardSlotSize.WideHalf -> 4
            ExternalWidgetBoardSlotSize.GridCell -> 2
        },
    )

/**
 * The board's "Recently played" widget: the last played games as covers, newest first. A tap
 * launches the game through the board's launch host, from the cover's on-screen bounds.
 */
@Composable
fun RecentlyPlayedWidget(
    uiState: RecentlyPlayedWidgetUiState,
    slotSize: ExternalWidgetBoardSlotSize,
    modifier: Modifier = Modifier,
) {
    val launchHost = LocalBoardWidgetLaunchHost.current
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(24.dp),
        color = MaterialTheme.colorScheme.surface.copy(alpha = 0.6f),
    ) {
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = stringResource(R.string.recently_played_widget_title),
                style = MaterialTheme.typography.titleMedium,
            )
            val games = uiState.visibleGames(slotSize)
            if (games.isEmpty()) {
                // While loading nothing is shown; once loaded an empty list says so.
                if (!uiState.isLoading) {
                    Text(
                        text = stringResource(R.string.recently_played_widget_picker_description),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    games.forEach { game ->
                        RecentlyPlayedCover(
                            game = game,
                            // The game being launched is hidden so the launch animation takes its place.
                            hidden = launchHost.animatingGameId == game.id,
                            onClick = { bounds -> launchHost.requestLaunch(game, bounds) },
                            modifier = Modifier.weight(1f).fillMaxHeight(),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun RecentlyPlayedCover(
    game: GameTile,
    hidden: Boolean,
    onClick: (Rect?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val bounds = remember { arrayOfNulls<Rect>(1) }
    Box(
        modifier = modifier
            .onGloballyPositioned { bounds[0] = it.boundsInRoot() }
            .clip(RoundedCornerShape(8.dp))
            .clickable { onClick(bounds[0]) },
        contentAlignment = Alignment.Center,
    ) {
        if (hidden) return@Box
        if (game.coverArtUri != null) {
            AsyncImage(
                model = game.coverArtUri,
                contentDescription = game.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.aspectRatio(0.7f),
            )
        } else {
            Text(
                text = game.title,
                style = MaterialTheme.typography.labelMedium,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
