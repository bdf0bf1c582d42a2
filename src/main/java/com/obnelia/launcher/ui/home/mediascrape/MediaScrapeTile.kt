package com.obnelia.launcher.ui.home.mediascrape

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.modifiers.bringIntoViewOnChildFocus
import com.obnelia.launcher.ui.modifiers.soundFocus
import kotlin.math.ceil

/**
 * Decode budget (px) for a tile of [tileSizeDp] at [density]: the on-screen
 * size rounded up, floored at 1 so a degenerate tile can't request a
 * zero-size bitmap.
 */
internal fun mediaScrapeTileDecodePx(tileSizeDp: Float, density: Float): Int =
    ceil(tileSizeDp * density).toInt().coerceAtLeast(1)

private fun MediaScrapeTileShape.decode(density: Float): TileDecode = when (this) {
    is MediaScrapeTileShape.Square -> {
        val px = mediaScrapeTileDecodePx(size.value, density)
        // A square needs one dimension, so the key suffix is just that number. For example, 96dp
        // at density 2.5 gives 240 and the suffix "240".
        TileDecode(px, px, px.toString())
    }

    is MediaScrapeTileShape.Aspect -> {
        val widthPx = mediaScrapeTileDecodePx(width.value, density)
        // Height is the width divided by the ratio, which is the same height aspectRatio gives the
        // cell. For example, 120dp at ratio 1.5 is 80dp, so at density 2.0 the budget is 240x160
        // with the key suffix "240x160".
        val heightPx = mediaScrapeTileDecodePx((width / ratio).value, density)
        TileDecode(widthPx, heightPx, "${widthPx}x$heightPx")
    }
}

/**
 * The laid-out size must match the sizes used in decode, or the bitmap budget and the cell would
 * disagree.
 */
private fun MediaScrapeTileShape.cellModifier(): Modifier = when (this) {
    is MediaScrapeTileShape.Square -> Modifier.size(size)
    is MediaScrapeTileShape.Aspect -> Modifier.width(width).aspectRatio(ratio)
}

/**
 * The shared media-scrape tile: clipped rounded container, an image decoded
 * at the tile's pixel size, optional attribution badge, optional overlay,
 * and a primary focus ring drawn while focused.
 */
@Composable
internal fun MediaScrapeTile(
    model: Any?,
    contentDescription: String,
    attribution: String?,
    onClick: () -> Unit,
    shape: MediaScrapeTileShape,
    style: MediaScrapeTileStyle,
    bitmapConfig: Bitmap.Config,
    memoryCacheKeyPrefix: String,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    contentScale: ContentScale = ContentScale.Fit,
    configureRequest: (ImageRequest.Builder.() -> Unit)? = null,
    overlay: (@Composable BoxScope.() -> Unit)? = null,
) {
    val soundManager = LocalSoundManager.current
    // Decode budget derived from the tile's placed size in px.
    val decode = shape.decode(LocalDensity.current.density)
    val cellShape = RoundedCornerShape(style.corner)
    val corner = style.corner
    // The ring uses the same corner radius as the clip shape, so it follows the clipped outline.
    val cornerPx = with(LocalDensity.current) { corner.toPx() }
    val focusRingWidthPx = with(LocalDensity.current) { style.focusRingWidth.toPx() }
    val primary = MaterialTheme.colorScheme.primary
    // This state is read inside drawWithContent, so a focus change redraws the ring without
    // changing the layout.
    var hasFocus by remember { mutableStateOf(false) }

    // A primary focus ring is drawn over the content while the tile or a child has focus.
    val cellModifier = modifier
        .then(shape.cellModifier())
        .then(focusRequester?.let { Modifier.focusRequester(it) } ?: Modifier)
        .bringIntoViewOnChildFocus()
        .onFocusChanged { hasFocus = it.hasFocus }
        .soundFocus(soundManager)
        .clickable(onClick = onClick)
        .clip(cellShape)
        .background(MaterialTheme.colorScheme.surfaceVariant)
        .semantics { this.contentDescription = contentDescription }
        .drawWithContent {
            // The content is drawn first so the ring paints over the image, the badge and the
            // overlay.
            drawContent()
            if (hasFocus) {
                // Inset by half the stroke width so the ring stays within the clipped
                // bounds instead of straddling the edge.
                val inset = focusRingWidthPx / 2f
                // The size shrinks by the full stroke width, half on each side, to match the inset
                // on both edges. For example, a 200px cell with a 4px ring strokes a 196px rect
                // starting at 2px.
                drawRoundRect(
                    color = primary,
                    topLeft = Offset(inset, inset),
                    size = Size(size.width - focusRingWidthPx, size.height - focusRingWidthPx),
                    cornerRadius = CornerRadius(cornerPx),
                    style = Stroke(width = focusRingWidthPx),
                )
            }
        }

    // Children overlap in this Box in composition order.
    Box(modifier = cellModifier) {
        val request = ImageRequest.Builder(LocalContext.current)
            .data(model)
            // Decode at the tile's pixel size.
            .size(decode.widthPx, decode.heightPx)
            .precision(Precision.INEXACT)
            .bitmapConfig(bitmapConfig)
            // The size suffix keeps differently sized tiles of the same model in
            // separate memory-cache entries.
            .memoryCacheKey("$memoryCacheKeyPrefix:$model@${decode.keySuffix}")
            .crossfade(false)
            .apply { configureRequest?.invoke(this) }
            .build()

        AsyncImage(
            model = request,
            // The cell's semantics carry the description; the image itself is decorative.
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = contentScale,
        )

        // The badge is skipped only for null. An empty string still draws the padded background.
        if (attribution != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(style.attributionMargin)
                    .background(
                        MaterialTheme.colorScheme.surface.copy(alpha = style.attributionBackgroundAlpha),
                        RoundedCornerShape(style.attributionCorner),
                    )
                    .padding(
                        horizontal = style.attributionPaddingHorizontal,
                        vertical = style.attributionPaddingVertical,
                    ),
            ) {
                Text(
                    text = attribution,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        // The overlay is composed last, so it stacks above the image and the badge.
        overlay?.invoke(this)
    }
}
