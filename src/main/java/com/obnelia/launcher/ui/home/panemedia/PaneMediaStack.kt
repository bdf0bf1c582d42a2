package com.obnelia.launcher.ui.home.panemedia

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.size.Size
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile

/** Whether any of the pane's media layers is switched on. */
fun PaneMediaLayers.hasEnabledMedia(): Boolean = paneHasEnabledMedia(cover, screenshotVideo, logo)

@JvmName("hasEnabledMediaOf")
fun hasEnabledMedia(layers: PaneMediaLayers): Boolean = layers.hasEnabledMedia()

/** The pane's view of a game: its id, title and artwork. */
internal fun GameTile.toPaneMediaContent(): PaneMediaContent = PaneMediaContent(
    gameId = id,
    title = title,
    coverUri = coverArtUri?.takeIf { it.isNotBlank() },
    coverAspectRatioFallback = aspectRatio,
    screenshotUri = screenshotUri?.takeIf { it.isNotBlank() },
    videoUri = videoUri?.takeIf { it.isNotBlank() },
    logoUri = logoUri?.takeIf { it.isNotBlank() },
)

/** The composition the pane draws for [content] under the user's [layers]. */
internal fun paneMediaComposition(content: PaneMediaContent, layers: PaneMediaLayers): PaneMediaComposition =
    resolvePaneMediaComposition(
        coverEnabled = layers.cover,
        screenshotVideoEnabled = layers.screenshotVideo,
        logoEnabled = layers.logo,
        hasScreenshot = content.screenshotUri != null,
        hasVideo = content.videoUri != null,
        hasLogo = content.logoUri != null,
    )

/**
 * The pane's media: the centerpiece (screenshot or video still, the cover, or the logo) with the
 * cover and logo satellites beside it, laid out by [paneMediaGeometry] and [paneMediaRects]. The
 * cover is drawn by [cover], which gets its modifier, decode size, corner radius and a callback
 * for the cover's measured aspect ratio. [spinPane] tilts the centerpiece gently while the pane
 * is at rest. [outlineDebugTag] names the surface in outline diagnostics.
 */
@Composable
internal fun PaneMediaStack(
    tile: PaneMediaContent,
    layers: PaneMediaLayers,
    spinPane: Boolean,
    suspendCoverSpin: Boolean,
    coverCorner: Dp,
    outlineDebugTag: String,
    modifier: Modifier = Modifier,
    outlineWidthPx: Float = 0f,
    spec: PaneMediaSpec = PaneMediaTuning.ACTIVE,
    cover: @Composable (Modifier, Size, Dp, (Float) -> Unit) -> Unit,
) {
    val composition = paneMediaComposition(tile, layers)
    val coverAspect = remember(tile.gameId) { mutableStateOf(tile.coverAspectRatioFallback) }
    val onCoverAspect: (Float) -> Unit = { ratio -> if (ratio > 0f) coverAspect.value = ratio }
    val geometry = paneMediaGeometry(
        composition = composition,
        coverAspectRatio = coverAspect.value,
        spec = spec,
    ) ?: return
    val context = LocalContext.current
    val density = LocalDensity.current
    BoxWithConstraints(modifier = modifier) {
        val widthPx = with(density) { maxWidth.toPx() }
        val heightPx = with(density) { maxHeight.toPx() }
        val rects = paneMediaRects(geometry, widthPx, heightPx, outlineWidthPx) ?: return@BoxWithConstraints
        val place: (PaneRect) -> Modifier = { rect ->
            with(density) {
                Modifier
                    .offset(rect.left.toDp(), rect.top.toDp())
                    .size(rect.width.toDp(), rect.height.toDp())
            }
        }
        val centerpieceShape = RoundedCornerShape(coverCorner)
        val body = place(rects.centerpiece).graphicsLayer {
            // A still pane leans a little; travelling or a suspended spin keeps it flat.
            rotationY = if (spinPane && !suspendCoverSpin) PANE_REST_TILT_DEG else 0f
        }
        when (composition.centerpiece) {
            PaneCenterpiece.ScreenshotVideo -> {
                val screenshot = tile.screenshotUri
                val video = tile.videoUri
                Box(body.clip(centerpieceShape)) {
                    if (screenshot != null) {
                        AsyncImage(
                            model = paneScreenshotStillRequest(context, screenshot),
                            contentDescription = tile.title,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                    } else if (video != null) {
                        AsyncImage(
                            model = paneVideoPosterRequest(context, video),
                            contentDescription = tile.title,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                    }
                }
            }
            PaneCenterpiece.Cover -> cover(body, CoverDecodeSize.Large, coverCorner, onCoverAspect)
            PaneCenterpiece.Logo -> AsyncImage(
                model = tile.logoUri,
                contentDescription = tile.title,
                contentScale = ContentScale.Fit,
                modifier = body,
            )
            PaneCenterpiece.None -> Unit
        }
        rects.cover?.let { rect ->
            cover(place(rect), CoverDecodeSize.Large, spec.coverSatelliteCornerRadiusDp.dp, onCoverAspect)
        }
        rects.logo?.let { rect ->
            AsyncImage(
                model = tile.logoUri,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = place(rect),
            )
        }
    }
}

/** How far a resting pane leans, in degrees. */
private const val PANE_REST_TILT_DEG = 2f
