/*
 * Renders the full-height now-playing panel and switches between the Regular and Compact variants
 * by comparing the measured height with a computed minimum. NowPlayingFullPanel turns typography
 * line heights into Dp and passes them to nowPlayingRegularMinHeight, which adds
 * nowPlayingFullPanelFixedHeight for Regular to the track-text budget. Inside BoxWithConstraints,
 * nowPlayingFullPanelDensityFor compares maxHeight with that minimum. The chosen
 * NowPlayingFullPanelDensity then sets padding, sizes and text styles in the panel, in
 * FullPanelTrackInfo and in FullPanelTransportControls. The height sums mirror the children laid
 * out below, so adding a child, gap or text line there means updating the threshold too.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.nowplaying

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.services.NowPlayingUiState
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readable

/**
 * Maximum number of lines of the track title in [FullPanelTrackInfo]; the regular threshold
 * budgets the title at this many lines.
 */
private const val REGULAR_TRACK_TEXT_LINES_OF_TITLE = 2

/** Space between adjacent text lines in the track-info block. */
private val FullPanelTrackInfoSpacing = 2.dp

/** Number of [FullPanelTrackInfoSpacing] gaps counted in [nowPlayingFullPanelFixedHeight]. */
private const val FULL_PANEL_TRACK_INFO_GAP_COUNT = 2

/**
 * Minimum available height for the Regular layout: the fixed height of the Regular variant
 * (via [nowPlayingFullPanelFixedHeight]) plus the variable-height track text budget.
 */
internal fun nowPlayingRegularMinHeight(sourceLineHeight: Dp, trackTextBudget: Dp): Dp =
    nowPlayingFullPanelFixedHeight(NowPlayingFullPanelDensity.Regular, sourceLineHeight) +
        trackTextBudget

/**
 * Picks the variant from the height the full panel is laid into: Compact when it is below
 * the Regular minimum, Regular otherwise.
 */
internal fun nowPlayingFullPanelDensityFor(
    availableHeight: Dp,
    regularMinHeight: Dp,
): NowPlayingFullPanelDensity =
    if (availableHeight < regularMinHeight) {
        // The comparison is strict, so a height exactly equal to the minimum stays Regular. For
        // example, with a minimum of 300 dp, 299 dp gives Compact and 300 dp gives Regular. An
        // unbounded Dp.Infinity height is never below the minimum and so gives Regular.
        NowPlayingFullPanelDensity.Compact
    } else {
        NowPlayingFullPanelDensity.Regular
    }

/**
 * Height of everything in the panel except the track text: vertical padding, album art,
 * play button, progress bar, the content gaps between fixed children, the track-info gaps
 * and, when the variant shows it, the source line.
 */
internal fun nowPlayingFullPanelFixedHeight(
    density: NowPlayingFullPanelDensity,
    sourceLineHeight: Dp,
): Dp =
    density.paddingVertical * 2 +
        density.albumArtSize +
        density.playButtonSize +
        FullPanelProgressHeight +
        density.contentSpacing * (density.fixedChildCount - 1) +
        FullPanelTrackInfoSpacing * FULL_PANEL_TRACK_INFO_GAP_COUNT +
        (if (density.showsSourceLine) sourceLineHeight else 0.dp)

/** Alphas for the album line, the source line and the progress track. */
private const val FULL_PANEL_ALBUM_ALPHA = 0.7f
private const val FULL_PANEL_SOURCE_ALPHA = 0.6f
private const val FULL_PANEL_PROGRESS_TRACK_ALPHA = 0.2f
/**
 * The 50 is a percentage of the bar's size, so the 4 dp bar gets fully rounded ends.
 */
private val FullPanelProgressShape = RoundedCornerShape(50)

/**
 * This height is always added in nowPlayingFullPanelFixedHeight, even when the bar is not drawn
 * because durationMs is 0, so the threshold assumes the bar is present.
 */
private val FullPanelProgressHeight = 4.dp
/**
 * This is a horizontal gap between the transport buttons, so the vertical height sums do not
 * include it.
 */
private val FullPanelControlsSpacing = 12.dp

/**
 * "Now Playing" content for the full-panel tier: album art, track info, progress, transport
 * controls and source attribution.
 *
 * The Regular or Compact variant is chosen from the measured available height (a
 * [BoxWithConstraints] measures the host body) against the Regular minimum height derived
 * from the current typography and density.
 *
 * The skip buttons are shown only when `canSkipPrevious` / `canSkipNext` are set; the
 * play/pause button is always shown.
 */
@Composable
internal fun NowPlayingFullPanel(
    uiState: NowPlayingUiState,
    onPlayPause: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrevious: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val typography = MaterialTheme.typography
    // The source line is drawn with labelSmall, so its line height is converted from sp to dp
    // here. A larger font scale therefore raises the Regular threshold.
    val sourceLineHeight =
        with(LocalDensity.current) { typography.labelSmall.lineHeight.toDp() }
    // The title is budgeted at its maximum line count.
    val regularMinHeight =
        with(LocalDensity.current) {
            // The budget matches the Regular text styles: titleLarge for two title lines, then
            // bodyLarge for the artist and bodyMedium for the album. The album line counts even
            // when no album is present. For example, line heights of 28, 24 and 20 sp at font
            // scale 1 give 56 + 24 + 20 = 100 dp of budget.
            nowPlayingRegularMinHeight(
                sourceLineHeight,
                typography.titleLarge.lineHeight.toDp() * REGULAR_TRACK_TEXT_LINES_OF_TITLE +
                    typography.bodyLarge.lineHeight.toDp() +
                    typography.bodyMedium.lineHeight.toDp(),
            )
        }
    // fillMaxSize makes maxHeight the full height the host offers, which is the value compared
    // against the Regular minimum.
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // The variant is recomputed from the current constraints, so resizing the host can switch
        // between Regular and Compact.
        val panelDensity = nowPlayingFullPanelDensityFor(maxHeight, regularMinHeight)
        // The spacedBy gaps between the children are what the contentSpacing term of
        // nowPlayingFullPanelFixedHeight accounts for. CenterVertically centers the group when
        // there is spare height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    horizontal = panelDensity.paddingHorizontal,
                    vertical = panelDensity.paddingVertical,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(
                panelDensity.contentSpacing,
                Alignment.CenterVertically,
            ),
        ) {
            // The art box is sized per variant and clipped to AlbumArtShape. The image fills the
            // whole clipped area.
            Box(
                modifier = Modifier
                    .size(panelDensity.albumArtSize)
                    .clip(AlbumArtShape),
                contentAlignment = Alignment.Center,
            ) {
                AlbumArtImage(
                    uiState.albumArt,
                    uiState.trackTitle,
                    panelDensity.placeholderIconSize,
                    Modifier.fillMaxSize(),
                )
            }
            // The variant is passed on so the track text can shrink its styles in Compact.
            FullPanelTrackInfo(uiState, panelDensity)
            // The bar appears only for a positive duration, which also keeps the division below
            // from dividing by zero. For example, a position of 90000 over a duration of 180000
            // gives 0.5, and a position past the end is clamped to 1.
            if (uiState.durationMs > 0L) {
                val progress =
                    (uiState.positionMs.toFloat() / uiState.durationMs).coerceIn(0f, 1f)
                // Progress is supplied as a lambda that returns the value computed above.
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(FullPanelProgressHeight)
                        .clip(FullPanelProgressShape),
                    color = MaterialTheme.colorScheme.primary,
                    trackColor = Color.White.copy(alpha = FULL_PANEL_PROGRESS_TRACK_ALPHA),
                )
            }
            FullPanelTransportControls(
                uiState,
                panelDensity,
                onPlayPause,
                onSkipNext,
                onSkipPrevious,
            )
            // Both conditions are needed: the variant must allow the source line and an app name
            // must be known. The variant flag is the same one that decides whether
            // sourceLineHeight is counted in the fixed height.
            if (panelDensity.showsSourceLine && uiState.sourceAppName != null) {
                Text(
                    text = stringResource(R.string.now_playing_from_app, uiState.sourceAppName),
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(
                        alpha = FULL_PANEL_SOURCE_ALPHA,
                    ),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall.readable(TextReadability.Subtle),
                )
            }
        }
    }
}

@Composable
private fun FullPanelTrackInfo(uiState: NowPlayingUiState, panelDensity: NowPlayingFullPanelDensity) {
    // The two gaps of FULL_PANEL_TRACK_INFO_GAP_COUNT sit between the title, artist and album
    // lines. When the album is null, only one gap is actually used.
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(FullPanelTrackInfoSpacing),
    ) {
        // A null title falls back to the unknown-track string. The title may wrap to two lines in
        // both variants, but Compact uses the smaller titleMedium style.
        Text(
            text = uiState.trackTitle ?: stringResource(R.string.now_playing_unknown_track),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = REGULAR_TRACK_TEXT_LINES_OF_TITLE,
            style = when (panelDensity) {
                NowPlayingFullPanelDensity.Regular -> MaterialTheme.typography.titleLarge
                NowPlayingFullPanelDensity.Compact -> MaterialTheme.typography.titleMedium
            }.readable(TextReadability.Subtle),
        )
        // A null artist falls back to the unknown-artist string, so this line is always present.
        Text(
            text = uiState.artistName ?: stringResource(R.string.now_playing_unknown_artist),
            modifier = Modifier.fillMaxWidth(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = when (panelDensity) {
                NowPlayingFullPanelDensity.Regular -> MaterialTheme.typography.bodyLarge
                NowPlayingFullPanelDensity.Compact -> MaterialTheme.typography.bodyMedium
            }.readable(TextReadability.Subtle),
        )
        // A null album drops the line entirely instead of showing a placeholder.
        uiState.albumName?.let { album ->
            Text(
                text = album,
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant.copy(
                    alpha = FULL_PANEL_ALBUM_ALPHA,
                ),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = when (panelDensity) {
                    NowPlayingFullPanelDensity.Regular -> MaterialTheme.typography.bodyMedium
                    NowPlayingFullPanelDensity.Compact -> MaterialTheme.typography.bodySmall
                }.readable(TextReadability.Subtle),
            )
        }
    }
}

@Composable
private fun FullPanelTransportControls(
    uiState: NowPlayingUiState,
    panelDensity: NowPlayingFullPanelDensity,
    onPlayPause: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrevious: () -> Unit,
) {
    // The row holds one to three buttons depending on the skip flags. Because the group is
    // centered with 12 dp gaps, the play button sits in the middle only when both or neither skip
    // buttons are shown.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            FullPanelControlsSpacing,
            Alignment.CenterHorizontally,
        ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Previous is hidden rather than disabled when skipping back is unavailable. The skip
        // buttons use their own button and icon sizes from the variant.
        if (uiState.canSkipPrevious) {
            IconButton(
                onClick = onSkipPrevious,
                modifier = Modifier.size(panelDensity.skipButtonSize),
            ) {
                Icon(
                    imageVector = Icons.Filled.SkipPrevious,
                    contentDescription = stringResource(
                        R.string.now_playing_skip_previous_content_description,
                    ),
                    modifier = Modifier.size(panelDensity.skipIconSize),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
        // One button and one callback serve both states. The icon and its content description
        // switch together on isPlaying, so the description always matches the action the tap
        // performs.
        IconButton(
            onClick = onPlayPause,
            modifier = Modifier.size(panelDensity.playButtonSize),
        ) {
            Icon(
                imageVector = if (uiState.isPlaying) {
                    Icons.Filled.Pause
                } else {
                    Icons.Filled.PlayArrow
                },
                contentDescription = stringResource(
                    if (uiState.isPlaying) {
                        R.string.now_playing_pause_content_description
                    } else {
                        R.string.now_playing_play_content_description
                    },
                ),
                modifier = Modifier.size(panelDensity.playIconSize),
                tint = MaterialTheme.colorScheme.onSurface,
            )
        }
        // Next follows the same hide-when-unavailable rule as previous.
        if (uiState.canSkipNext) {
            IconButton(
                onClick = onSkipNext,
                modifier = Modifier.size(panelDensity.skipButtonSize),
            ) {
                Icon(
                    imageVector = Icons.Filled.SkipNext,
                    contentDescription = stringResource(
                        R.string.now_playing_skip_next_content_description,
                    ),
                    modifier = Modifier.size(panelDensity.skipIconSize),
                    tint = MaterialTheme.colorScheme.onSurface,
                )
            }
        }
    }
}
