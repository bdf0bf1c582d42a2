/*
 * Draws one search-result thumbnail in a fixed-size box. A tile with no cover URI gets a tinted
 * placeholder icon. Otherwise the cover is loaded through Coil at the grid decode size, and an
 * optional overlay image may be drawn on top of it. The overlay render state decides whether the
 * overlay is active and supplies the modifiers for the cover, its mask and the overlay. The
 * overlay painter comes from the shared cache passed in by the caller.
 */
package com.obnelia.launcher.ui.home.search

import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VideogameAsset
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.coverMemoryCacheKey
import com.obnelia.launcher.ui.home.effectiveTileAspect
import com.obnelia.launcher.ui.home.rememberOverlayRenderState
import com.obnelia.launcher.ui.home.resolveOverlayPainter
import com.obnelia.launcher.ui.image.AnimatedAsyncImage

// Draws the cover art of one search result, or a placeholder icon when there is none.
@Composable
private fun SearchResultCover(tile: GameTile, cache: OverlayPainterCache) {
    val context = LocalContext.current
    val aspect = tile.effectiveTileAspect()
    // Both the overlay painter and the cover request use the grid size, so cover and overlay are
    // decoded at the same resolution.
    val decodeW = CoverDecodeSize.grid
    val w = dimensionResource(R.dimen.search_result_thumb_width)
    val h = dimensionResource(R.dimen.search_result_thumb_height)
    val shape = RoundedCornerShape(dimensionResource(R.dimen.search_result_cover_corner_radius))

    Box(modifier = Modifier.width(w).height(h), contentAlignment = Alignment.Center) {
        val src = tile.coverArtUri
        // isNullOrBlank treats null, empty and whitespace-only URIs alike, so each of them gets
        // the placeholder, which fills the whole w×h box instead of an aspect-ratio box.
        if (src.isNullOrBlank()) {
            // Placeholder — same shape, centered icon
            Box(
                modifier = Modifier.fillMaxSize()
                    .clip(shape)
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.VideogameAsset,
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.search_result_cover_placeholder_icon)),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                )
            }
            // This exits only the Box content lambda, so no overlay state, painter lookup or image
            // request is set up for a tile without a cover.
            return@Box
        }
        val overlay = rememberOverlayRenderState(tile, tile.aspectRatio, pinnedEditMode = false)
        // The overlay URI is passed on only while the overlay is active; otherwise the painter
        // lookup receives null.
        val bitmap = tile.overlayUri.takeIf { overlay.overlayActive }
        val painter = resolveOverlayPainter(
            overlayUri = bitmap,
            cache = cache,
            decodeSize = decodeW,
            pinnedEditMode = false,
        )
        // This box takes the tile's aspect ratio inside the fixed thumbnail box, centered, so the
        // cover and the overlay share the same bounds.
        Box(
            modifier = Modifier
                .aspectRatio(aspect),
            contentAlignment = Alignment.Center,
        ) {
            // The rounded clip and the content mask apply only to the cover, not to the overlay,
            // which is a sibling drawn afterwards.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape)
                    .then(overlay.contentMaskModifier),
                contentAlignment = Alignment.TopStart,
            ) {
                // The memory-cache key and the placeholder key are the same grid-size key. A cover
                // already decoded for the grid can then be shown at once without a crossfade.
                val coverRequest = ImageRequest.Builder(context)
                    .data(Uri.parse(src))
                    .size(CoverDecodeSize.grid)
                    .memoryCacheKey(tile.coverArtUri.coverMemoryCacheKey(CoverDecodeSize.grid))
                    .placeholderMemoryCacheKey(tile.coverArtUri.coverMemoryCacheKey(CoverDecodeSize.grid))
                    .crossfade(false)
                    .build()
                AnimatedAsyncImage(
                    request = coverRequest,
                    contentDescription = tile.title,
                    contentScale = ContentScale.Fit,
                    modifier = overlay.coverModifier,
                )
            }
            // The overlay is composed after the cover so that it draws above it, and only when the
            // state is active and a painter was resolved.
            if (overlay.overlayActive && painter != null) {
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = overlay.overlayModifier,
                    contentScale = ContentScale.FillBounds,
                )
            }
        }
    }
}
