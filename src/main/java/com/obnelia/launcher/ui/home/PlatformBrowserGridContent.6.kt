package com.obnelia.launcher.ui.home

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.IntSize
import coil.request.ImageRequest
import coil.size.Size
import com.obnelia.launcher.ui.image.AnimatedAsyncImage

/**
 * Centered media of a platform grid card. Shows the title fallback when there is no image URL
 * or the image failed to load.
 */
@Composable
private fun PlatformGridCardCenteredMedia(
    scope: BoxScope,
    title: String?,
    imageUrl: String?,
    mediaSize: PlatformCardMediaSize,
    subtitle: String?,
    platformLabel: String?,
    index: Int,
    isVisible: Boolean,
    isSelected: Boolean,
    context: Context,
    cornerRadius: Float,
    measuredSize: IntSize,
    focusOutline: PlatformFocusOutline,
    onLogoOutlineChanged: (PlatformLogoOutline?) -> Unit,
    onPainterLoaded: (Painter) -> Unit,
    onSizeChanged: (IntSize) -> Unit,
    loadState: MediaLoadState,
    onLoadStateChanged: (MediaLoadState) -> Unit,
    cacheKeyPrefix: String?,
    imageSize: Size,
    isFocused: Boolean = false,
) {
    // Without a URL no request is built and no load-state callback ever fires. The title fallback
    // is the only content.
    if (imageUrl == null) {
        showTitleFallback(
            isFocused,
            scope,
            title,
            subtitle,
            platformLabel,
            index,
        )
        return
    }

    val animate = shouldAnimatePlatformGridMedia(
        index,
        isVisible,
        isSelected = isSelected,
    )
    // Keyed on every input the request reads, so a change to the URL, prefix or size builds a new
    // request. Using the same memory-cache key as the placeholder key lets Coil show an already
    // cached bitmap at once, and crossfade is off so it does not fade in again.
    val imageModel =
        remember(context, imageUrl, cacheKeyPrefix, imageSize) {
            ImageRequest.Builder(context)
                .data(imageUrl)
                .crossfade(false)
                .size(imageSize)
                .memoryCacheKey(platformImageMemoryCacheKey(cacheKeyPrefix, imageUrl))
                .placeholderMemoryCacheKey(platformImageMemoryCacheKey(cacheKeyPrefix, imageUrl))
                .build()
        }
    val coverArtKnownOpaque = rememberCoverArtKnownOpaque(imageUrl)
    // Reports the image's own bounds. In the Half and MaxSize75 branches this is the reduced area,
    // not the whole card.
    val mediaMeasureModifier =
        Modifier.onGloballyPositioned { coordinates ->
            onSizeChanged(coordinates.size)
        }
    when (mediaSize) {
        PlatformCardMediaSize.Full -> {
            if (platformForegroundFillsCard(cacheKeyPrefix, mediaSize, coverArtKnownOpaque)) {
                // Keyed on the URL, so the Rect outline is reported once per image, not on every
                // recomposition.
                LaunchedEffect(imageUrl) { onLogoOutlineChanged(PlatformLogoOutline.Rect) }
                AnimatedAsyncImage(
                    modifier = with(scope) { Modifier.align(Alignment.Center) }.fillMaxSize().then(mediaMeasureModifier),
                    model = imageModel,
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    shouldAnimate = animate,
                    onSuccess = {
                        onLoadStateChanged(MediaLoadState.Success)
                    },
                    onError = { onLoadStateChanged(MediaLoadState.Error) },
                    onPainterReady = onPainterLoaded,
                )
            } else {
                // This branch receives onSizeChanged directly instead of mediaMeasureModifier.
                PlatformGridSilhouetteMedia(
                    scope,
                    imageUrl,
                    imageModel,
                    cornerRadius,
                    measuredSize,
                    focusOutline,
                    animate,
                    onLogoOutlineChanged,
                    onPainterLoaded,
                    onSizeChanged,
                    onLoadStateChanged,
                )
            }
        }

        PlatformCardMediaSize.Half -> {
            // Takes half of each dimension. For example, a 200×120 box gives a 100×60 area.
            val logoModifier =
                with(scope) { Modifier.align(Alignment.Center) }
                    .fillMaxSize(0.5f)
            AnimatedAsyncImage(
                modifier = logoModifier.then(mediaMeasureModifier),
                model = imageModel,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                shouldAnimate = animate,
                onSuccess = {
                    onLoadStateChanged(MediaLoadState.Success)
                },
                onError = { onLoadStateChanged(MediaLoadState.Error) },
                onPainterReady = onPainterLoaded,
            )
        }

        PlatformCardMediaSize.MaxSize75 -> {
            // For example, a 200×120 box gives a 150×90 area.
            val logoModifier =
                with(scope) { Modifier.align(Alignment.Center) }
                    .fillMaxSize(0.75f)
            AnimatedAsyncImage(
                modifier = logoModifier.then(mediaMeasureModifier),
                model = imageModel,
                contentDescription = null,
                contentScale = ContentScale.Fit,
                shouldAnimate = animate,
                onSuccess = {
                    onLoadStateChanged(MediaLoadState.Success)
                },
                onError = { onLoadStateChanged(MediaLoadState.Error) },
                onPainterReady = onPainterLoaded,
            )
        }
    }

    // The fallback is composed after the media, so it draws on top of it in the box. The image
    // stays composed underneath it.
    if (loadState == MediaLoadState.Error) {
        showTitleFallback(
            isFocused,
            scope,
            title,
            subtitle,
            platformLabel,
            index,
        )
    }
}
