package com.obnelia.launcher.ui.home.settings.sections

import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import coil.compose.AsyncImage
import coil.request.ImageRequest
import coil.size.Precision
import com.obnelia.launcher.R
import com.obnelia.launcher.domain.theme.ThemeComponentType

// Thumbnail for a theme component: shows the theme image, or a fallback icon when there is none.

@Composable
private fun ThemeCustomizeThumbnail(source: String?, type: ThemeComponentType, kind: ThumbnailKind) {
    // Any kind other than Row uses the option dimensions.
    val width = dimensionResource(
        if (kind == ThumbnailKind.Row) R.dimen.theme_customize_thumb_width
        else R.dimen.theme_customize_option_thumb_width,
    )
    val height = dimensionResource(
        if (kind == ThumbnailKind.Row) R.dimen.theme_customize_thumb_height
        else R.dimen.theme_customize_option_thumb_height,
    )
    Box(
        modifier = Modifier
            .size(width, height)
            .clip(RoundedCornerShape(dimensionResource(R.dimen.theme_customize_thumb_corner)))
            .background(MaterialTheme.colorScheme.surfaceVariant),
        contentAlignment = Alignment.Center,
    ) {
        if (source != null) {
            // Cap the decode size to the cell instead of the full resolution default.
            val thumbBitmapConfig = if (type == ThemeComponentType.BACKGROUNDS) {
                // RGB_565 has no alpha channel and uses 2 bytes per pixel instead of 4, halving
                // memory. Only BACKGROUNDS use it, so transparency is lost only there.
                Bitmap.Config.RGB_565
            } else {
                Bitmap.Config.ARGB_8888
            }
            val thumbPixelSize = with(LocalDensity.current) {
                // Requests a square of the longer side, so the bitmap is large enough for both
                // Crop and Fit. For example, 48dp by 64dp at density 2 gives 128 by 128 px.
                maxOf(width, height).roundToPx()
            }
            // The cache key includes pixel size and bitmap config, so Row and option thumbnails of
            // the same source keep separate cached bitmaps.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(source)
                    .size(thumbPixelSize, thumbPixelSize)
                    .precision(Precision.INEXACT)
                    .bitmapConfig(thumbBitmapConfig)
                    .memoryCacheKey("theme-customize-thumb:$source@$thumbPixelSize:$thumbBitmapConfig")
                    .crossfade(false)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = if (type == ThemeComponentType.BACKGROUNDS) {
                    // Crop fills the cell and may trim edges. Fit shows the whole image and may
                    // leave surfaceVariant bands.
                    ContentScale.Crop
                } else {
                    ContentScale.Fit
                },
            )
        } else {
            Icon(
                imageVector = Icons.Outlined.Image,
                contentDescription = null,
                modifier = Modifier.size(dimensionResource(R.dimen.theme_customize_thumb_icon_size)),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
