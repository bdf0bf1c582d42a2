package com.obnelia.launcher.ui.secondary.widgets.board.nowplaying

import android.content.Intent
import android.graphics.Bitmap
import android.provider.Settings
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.services.NowPlayingUiState
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.designsystem.style.readable
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize

/** Shape of the widget tile background. */
private val WidgetBackgroundShape = RoundedCornerShape(24.dp)

/** Alpha values for the glass tile layers. */
private const val GLASS_SURFACE_ALPHA = 0.16f
private const val GLASS_WHITE_TOP_ALPHA = 0.14f
private const val GLASS_VARIANT_ALPHA = 0.22f
private const val GLASS_SURFACE_BOTTOM_ALPHA = 0.14f
private const val GLASS_OVERLAY_TOP_ALPHA = 0.08f
private const val GLASS_OVERLAY_MID_ALPHA = 0.03f
private const val GLASS_OVERLAY_BOTTOM_ALPHA = 0.06f

/** Placeholder alpha values. */
private const val ALBUM_ART_PLACEHOLDER_BG_ALPHA = 0.3f
private const val ALBUM_ART_PLACEHOLDER_ALPHA = 0.4f
private const val WIDGET_BORDER_ALPHA = 0.18f

/** Glass blur radius for the widget tile. */
private val GlassBlurRadius: Dp = 24.dp

/** Layout spacing for placeholder states. */
private val PlaceholderPaddingNormal = 20.dp
private val PlaceholderSpacingNormal = 10.dp
private val PlaceholderIconSizeNormal = 48.dp

private val PlaceholderPaddingCompact = 12.dp
private val PlaceholderSpacingCompact = 6.dp
private val PlaceholderIconSizeCompact = 32.dp

/** Shared shape for album art images. */
val AlbumArtShape = RoundedCornerShape(16.dp)

/**
 * Root entry point for the Now Playing widget.
 *
 * Dispatches to the appropriate sub-composable based on the current [NowPlayingUiState]
 * and [slotSize].
 *
 * The glass tile background is applied here. Sub-composables render only content.
 *
 * @param uiState Current now-playing state
 * @param slotSize Current board context size
 * @param onPlayPause Callback for play/pause action
 * @param onSkipNext Callback for next track action
 * @param onSkipPrevious Callback for previous track action
 * @param modifier Modifier to control the overall widget size
 */
@Composable
fun NowPlayingWidget(
    uiState: NowPlayingUiState,
    slotSize: ExternalWidgetBoardSlotSize,
    onPlayPause: () -> Unit,
    onSkipNext: () -> Unit,
    onSkipPrevious: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Transparent surface with a light rim; the glass layers are drawn inside the Box beneath
    // the content, which stays centered in whatever size the host gives the widget.
    Surface(
        modifier = modifier.fillMaxSize(),
        shape = WidgetBackgroundShape,
        color = Color.Transparent,
        border = BorderStroke(
            width = 1.dp,
            color = Color.White.copy(alpha = WIDGET_BORDER_ALPHA),
        ),
    ) {
        // Children draw in declaration order, so the three glass layers sit beneath whichever
        // content branch is drawn last.
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // matchParentSize sizes each glass layer to the Box after the content is measured, so
            // the layers never change the widget's size.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = GLASS_SURFACE_ALPHA)),
            )
            // The blur acts on this layer's own gradient, not on what is behind the widget.
            // Unbounded lets it spread past the layer's edges instead of fading inside them, and
            // the Surface shape bounds what shows. The default linearGradient runs diagonally from
            // top-left to bottom-right.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .blur(GlassBlurRadius, BlurredEdgeTreatment.Unbounded)
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color.White.copy(alpha = GLASS_WHITE_TOP_ALPHA),
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = GLASS_VARIANT_ALPHA),
                                MaterialTheme.colorScheme.surface.copy(alpha = GLASS_SURFACE_BOTTOM_ALPHA),
                            ),
                        ),
                    ),
            )
            // Light at the top fading to a faint dark tint at the bottom, drawn over the blurred
            // layer.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.White.copy(alpha = GLASS_OVERLAY_TOP_ALPHA),
                                Color.White.copy(alpha = GLASS_OVERLAY_MID_ALPHA),
                                Color.Black.copy(alpha = GLASS_OVERLAY_BOTTOM_ALPHA),
                            ),
                        ),
                    ),
            )
            // The service check comes first because without listener access the session state
            // cannot be known, so the prompt wins even if hasActiveSession is set. Both
            // placeholders go compact only for GridCell.
            if (!uiState.isServiceEnabled) {
                NowPlayingPermissionPrompt(
                    isCompact = slotSize == ExternalWidgetBoardSlotSize.GridCell,
                )
            } else if (!uiState.hasActiveSession) {
                NowPlayingNoMediaPlaceholder(
                    isCompact = slotSize == ExternalWidgetBoardSlotSize.GridCell,
                )
            } else {
                // Placeholders take only a compact flag, but active-session content picks a
                // separate layout for each of the three slot sizes.
                when (slotSize) {
                    ExternalWidgetBoardSlotSize.FullBoard -> {
                        NowPlayingFullPanel(
                            uiState = uiState,
                            onPlayPause = onPlayPause,
                            onSkipNext = onSkipNext,
                            onSkipPrevious = onSkipPrevious,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    ExternalWidgetBoardSlotSize.WideHalf -> {
                        NowPlayingWideBanner(
                            uiState = uiState,
                            onPlayPause = onPlayPause,
                            onSkipNext = onSkipNext,
                            onSkipPrevious = onSkipPrevious,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                    // The grid cell gets only play/pause, so the skip callbacks are never reached
                    // at this size.
                    ExternalWidgetBoardSlotSize.GridCell -> {
                        NowPlayingGridCell(
                            uiState = uiState,
                            onPlayPause = onPlayPause,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Remembered ImageBitmap conversion for album art.
 *
 * Only recomputes when the source [Bitmap] instance changes, avoiding unnecessary
 * Bitmap→ImageBitmap conversions on every recomposition.
 */
@Composable
fun rememberAlbumArtBitmap(bitmap: Bitmap?): ImageBitmap? =
    remember(bitmap) { bitmap?.asImageBitmap() }

/**
 * Reusable album art image with placeholder fallback.
 *
 * Converts the raw [Bitmap] to [ImageBitmap] only when the bitmap changes.
 *
 * @param bitmap The album art bitmap, or null to show a placeholder icon
 * @param contentDescription Accessibility label for the image
 * @param size The size of the placeholder icon when bitmap is null
 * @param modifier Modifier applied to the image or to the placeholder box
 */
@Composable
fun AlbumArtImage(
    bitmap: Bitmap?,
    contentDescription: String?,
    size: Dp,
    modifier: Modifier = Modifier,
) {
    // Keyed on the bitmap, so a new ImageBitmap is made only when a different bitmap is passed,
    // not on every recomposition.
    val imageBitmap = rememberAlbumArtBitmap(bitmap)
    // The placeholder takes the same modifier as the image, so it fills the same size and clip and
    // the layout does not jump when art arrives.
    if (imageBitmap != null) {
        // Crop fills the given bounds and trims non-square art rather than letterboxing it.
        Image(
            bitmap = imageBitmap,
            contentDescription = contentDescription,
            modifier = modifier,
            contentScale = ContentScale.Crop,
        )
    } else {
        Box(
            modifier = modifier.background(
                color = MaterialTheme.colorScheme.surfaceVariant
                    .copy(alpha = ALBUM_ART_PLACEHOLDER_BG_ALPHA),
            ),
            contentAlignment = Alignment.Center,
        ) {
            // Decorative only, so it has no content description. The size argument sizes only this
            // icon, not the box around it.
            Icon(
                imageVector = Icons.Filled.MusicNote,
                contentDescription = null,
                modifier = Modifier.size(size),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
                    .copy(alpha = ALBUM_ART_PLACEHOLDER_ALPHA),
            )
        }
    }
}

/**
 * Permission prompt shown when [NowPlayingUiState.isServiceEnabled] is false.
 * The button opens the notification listener settings.
 */
@Composable
private fun NowPlayingPermissionPrompt(isCompact: Boolean) {
    val context = LocalContext.current
    // GridCell gives a 32dp icon, 12dp padding and 6dp gaps. Every other slot gives 48dp, 20dp and
    // 10dp.
    val iconSize = if (isCompact) PlaceholderIconSizeCompact else PlaceholderIconSizeNormal
    val padding = if (isCompact) PlaceholderPaddingCompact else PlaceholderPaddingNormal
    val spacing = if (isCompact) PlaceholderSpacingCompact else PlaceholderSpacingNormal
    // spacedBy with CenterVertically keeps fixed gaps between icon, text and button and centres
    // the whole group in the tile.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterVertically),
    ) {
        Icon(
            imageVector = Icons.Filled.NotificationsActive,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = MaterialTheme.colorScheme.primary,
        )
        // The compact variant drops to bodySmall so the message fits a grid cell.
        Text(
            text = stringResource(R.string.now_playing_no_permission),
            style = if (isCompact) {
                MaterialTheme.typography.bodySmall.readable(TextReadability.Subtle)
            } else {
                MaterialTheme.typography.titleMedium.readable(TextReadability.Subtle)
            },
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
        )
        Button(
            onClick = {
                context.startActivity(
                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            },
            shape = RoundedCornerShape(50),
        ) {
            Text(
                text = stringResource(R.string.now_playing_grant_access),
                style = if (isCompact) {
                    MaterialTheme.typography.labelSmall
                } else {
                    MaterialTheme.typography.labelLarge
                },
            )
        }
    }
}

/**
 * Placeholder shown when no media session is active.
 */
@Composable
private fun NowPlayingNoMediaPlaceholder(isCompact: Boolean) {
    // Same compact and normal dimensions as the permission prompt, so both placeholders line up
    // when the state switches.
    val iconSize = if (isCompact) PlaceholderIconSizeCompact else PlaceholderIconSizeNormal
    val padding = if (isCompact) PlaceholderPaddingCompact else PlaceholderPaddingNormal
    val spacing = if (isCompact) PlaceholderSpacingCompact else PlaceholderSpacingNormal
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(spacing, Alignment.CenterVertically),
    ) {
        // The icon is muted at 0.6 alpha because this is an idle state, unlike the primary-tinted
        // permission icon.
        Icon(
            imageVector = Icons.Filled.MusicNote,
            contentDescription = null,
            modifier = Modifier.size(iconSize),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
        )
        Text(
            text = stringResource(R.string.now_playing_no_media),
            style = if (isCompact) {
                MaterialTheme.typography.bodySmall.readable(TextReadability.Subtle)
            } else {
                MaterialTheme.typography.titleMedium.readable(TextReadability.Subtle)
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}
