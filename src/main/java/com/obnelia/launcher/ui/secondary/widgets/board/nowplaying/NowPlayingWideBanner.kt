/*
 * Draws a wide now-playing card from a NowPlayingUiState snapshot: a square album-art tile on the
 * left and a weighted column on the right with the title, the artist, an optional source-app line
 * and the transport buttons. The composable keeps no state of its own. Every value is read from
 * uiState on each recomposition, and taps go straight to the three callbacks, so the caller
 * decides how playback changes. A missing title or artist falls back to a string resource, and
 * each skip button shows only when the state allows it.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.nowplaying

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.services.NowPlayingUiState
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readable

/**
 * Replaces the alpha of onSurfaceVariant for the source-app line, so that line looks dimmer than
 * the artist line, which uses the same color unchanged.
 */
private const val BANNER_SOURCE_APP_ALPHA: Float = 0.7f

/** Wide Now Playing banner: a square album art visual on the left, text + transport controls on the right. */
@Composable
fun NowPlayingWideBanner(
    uiState: NowPlayingUiState,
    onPlayPause: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrevious: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so its size constraints bound the fillMaxSize and the
    // outer padding that follow.
    Row(
        modifier = modifier
            .fillMaxSize()
            .padding(BannerOuterPadding),
        horizontalArrangement = Arrangement.spacedBy(BannerContentSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // fillMaxHeight followed by aspectRatio(1f) makes the width equal the height. For example,
        // a 120dp-tall banner minus 2 × 14dp of padding gives a 92dp square.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f)
                .clip(AlbumArtShape),
            contentAlignment = Alignment.Center,
        ) {
            // The track title doubles as the content description, so the image has none when no
            // title is known.
            AlbumArtImage(
                bitmap = uiState.albumArt,
                contentDescription = uiState.trackTitle,
                size = BannerPlaceholderIconSize,
                modifier = Modifier.fillMaxSize(),
            )
        }

        // weight(1f) gives this column all the width left after the tile and the 14dp gap, so long
        // text is ellipsized instead of squeezing the tile.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // A null title shows the unknown-track string. A single line with an ellipsis keeps
            // the controls at a fixed vertical position.
            Text(
                text = uiState.trackTitle ?: stringResource(R.string.now_playing_unknown_track),
                style = MaterialTheme.typography.titleMedium.readable(TextReadability.Subtle),
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = uiState.artistName ?: stringResource(R.string.now_playing_unknown_artist),
                style = MaterialTheme.typography.bodyMedium.readable(TextReadability.Subtle),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // This line is composed only when a source app name is present. Its absence changes
            // the column's height, and the centered arrangement then recenters the remaining
            // children.
            uiState.sourceAppName?.let { sourceAppName ->
                Text(
                    text = stringResource(R.string.now_playing_from_app, sourceAppName),
                    style = MaterialTheme.typography.labelSmall.readable(TextReadability.Subtle),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                        .copy(alpha = BANNER_SOURCE_APP_ALPHA),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The top padding separates the buttons from the text, and the 4dp spacing applies
            // only between the buttons that are actually composed.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = BannerControlsTopPadding),
                horizontalArrangement = Arrangement.spacedBy(BannerControlsSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // When skipping back is not allowed, the button is left out entirely rather than
                // disabled, so the play button moves to the start of the row.
                if (uiState.canSkipPrevious) {
                    IconButton(
                        onClick = onSkipPrevious,
                        modifier = Modifier.size(BannerSkipButtonSize),
                        content = {
                            Icon(
                                imageVector = Icons.Filled.SkipPrevious,
                                contentDescription = stringResource(R.string.now_playing_skip_previous_content_description),
                                modifier = Modifier.size(BannerSkipIconSize),
                            )
                        },
                    )
                }
                // The play/pause button is always shown. While isPlaying is true it shows Pause
                // with the pause description, because a tap would pause. Otherwise it shows
                // PlayArrow.
                IconButton(
                    onClick = onPlayPause,
                    modifier = Modifier.size(BannerPlayButtonSize),
                    content = {
                        Icon(
                            imageVector = if (uiState.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                            contentDescription = stringResource(
                                if (uiState.isPlaying) R.string.now_playing_pause_content_description
                                else R.string.now_playing_play_content_description
                            ),
                            modifier = Modifier.size(BannerPlayIconSize),
                            tint = MaterialTheme.colorScheme.onSurface,
                        )
                    },
                )
                // This follows the same rule as skip-previous. Without it, the row ends at the
                // play button.
                if (uiState.canSkipNext) {
                    IconButton(
                        onClick = onSkipNext,
                        modifier = Modifier.size(BannerSkipButtonSize),
                        content = {
                            Icon(
                                imageVector = Icons.Filled.SkipNext,
                                contentDescription = stringResource(R.string.now_playing_skip_next_content_description),
                                modifier = Modifier.size(BannerSkipIconSize),
                            )
                        },
                    )
                }
            }
        }
    }
}

private val BannerOuterPadding = 14.dp
private val BannerContentSpacing = 14.dp
private val BannerControlsTopPadding = 6.dp
private val BannerControlsSpacing = 4.dp
/**
 * The skip buttons are 36dp, smaller than the 40dp play button, so the primary action stands out.
 */
private val BannerSkipButtonSize = 36.dp

/**
 * Declared internal rather than private, so other files in the module can reference this icon
 * size.
 */
internal val BannerSkipIconSize = 22.dp
private val BannerPlayButtonSize = 40.dp
private val BannerPlayIconSize = 28.dp
/**
 * Passed to AlbumArtImage as its size argument, while the image itself still fills the square
 * tile.
 */
private val BannerPlaceholderIconSize = 36.dp
