/*
 * Draws a now-playing tile that fills its parent: album art covers the cell, a bottom gradient
 * strip holds a one-line track title, and a small circular play/pause button sits in the
 * bottom-right corner. It keeps no state of its own; it reads title, art and isPlaying from
 * uiState and reports taps through onPlayPause.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.nowplaying

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.services.NowPlayingUiState

private val GridCellPlaceholderIconSize = 48.dp

private val GridCellPlayButtonSize = 32.dp

private val GridCellPlayIconSize = 18.dp

private val GridCellPlayButtonPadding = 6.dp

private val GridCellScrimPaddingHorizontal = 10.dp

private val GridCellScrimPaddingVertical = 8.dp

/**
 * Keeps the title clear of the play button: the button takes 6 + 32 = 38dp from the right edge,
 * while the title ends 10 + 40 = 50dp from it.
 */
private val GridCellTitleEndPadding = 40.dp

/**
 * Opacity of the black end of the scrim gradient; the top end is fully transparent.
 */
private const val GRID_CELL_SCRIM_ALPHA = 0.7f

/**
 * The play button background is the theme primary colour at this opacity, so a little artwork
 * shows through.
 */
private const val GRID_CELL_PLAY_BUTTON_ALPHA = 0.85f

@Composable
fun NowPlayingGridCell(
    uiState: NowPlayingUiState,
    onPlayPause: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Children are stacked in declaration order, so the art is drawn first and the scrim and
    // button sit on top of it.
    Box(modifier = modifier.fillMaxSize()) {
        // Receives the track title along with the art, and the placeholder icon size.
        AlbumArtImage(
            uiState.albumArt,
            uiState.trackTitle,
            GridCellPlaceholderIconSize,
            Modifier.fillMaxSize(),
        )

        // Dark gradient scrim at the bottom so the white title stays readable over the artwork
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = GRID_CELL_SCRIM_ALPHA),
                        )
                    )
                )
                .padding(
                    horizontal = GridCellScrimPaddingHorizontal,
                    vertical = GridCellScrimPaddingVertical,
                )
        ) {
            // A null title shows the unknown-track string, and long titles are cut to one line
            // with an ellipsis.
            Text(
                text = uiState.trackTitle ?: stringResource(R.string.now_playing_unknown_track),
                style = MaterialTheme.typography.labelMedium,
                color = Color.White,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(end = GridCellTitleEndPadding),
            )
        }

        // Modifier order matters here: the 6dp padding sits outside the 32dp size, and clip comes
        // after size, so the button is cut to a 32dp circle.
        IconButton(
            onClick = onPlayPause,
            colors = IconButtonDefaults.iconButtonColors(
                containerColor = MaterialTheme.colorScheme.primary
                    .copy(alpha = GRID_CELL_PLAY_BUTTON_ALPHA),
                contentColor = MaterialTheme.colorScheme.onPrimary,
            ),
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(GridCellPlayButtonPadding)
                .size(GridCellPlayButtonSize)
                .clip(CircleShape),
        ) {
            // Shows Pause while playing and PlayArrow otherwise, with a matching content
            // description; the actual toggle is left to onPlayPause.
            Icon(
                imageVector = if (uiState.isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                contentDescription = if (uiState.isPlaying) {
                    stringResource(R.string.now_playing_pause_content_description)
                } else {
                    stringResource(R.string.now_playing_play_content_description)
                },
                modifier = Modifier.size(GridCellPlayIconSize),
            )
        }
    }
}
