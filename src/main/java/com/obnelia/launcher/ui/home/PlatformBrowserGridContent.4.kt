package com.obnelia.launcher.ui.home

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.support.isVideoBackgroundUri
import com.obnelia.launcher.ui.home.background.LoopingVideoBackground
import com.obnelia.launcher.ui.home.background.VideoBackgroundPlaybackFailures
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import com.obnelia.launcher.ui.image.AnimatedAsyncImageFrameCapture
import com.obnelia.launcher.ui.image.AnimatedInvalidateCoalescer
import com.obnelia.launcher.ui.util.perspectiveSafeCompositing

// Lays out one platform card: background, foreground, focus outline, animations and
// frame snapshot publishing.
@androidx.compose.runtime.Composable
private fun PlatformGridCard(
    details: PlatformWithDetails,
    isFocused: Boolean,
    isActive: Boolean,
    isPrimary: Boolean,
    isAnimated: Boolean = false,
    isMuted: Boolean = false,
    isSelected: Boolean = true,
    columns: Int,
    shape: PlatformGridCardShape = PlatformGridCardShape.Landscape,
    backgroundUriOverride: String? = null,
    isPlaceholder: Boolean = false,
    showTitle: Boolean = true,
    foreground: PlatformCardForeground = PlatformCardForeground.Logo,
    isLocked: Boolean = false,
    captureFrameSnapshot: Boolean = false,
    isHidden: Boolean = false,
    onRectChanged: (androidx.compose.ui.geometry.Rect) -> Unit = {},
    onFrameSnapshotChanged: (PlatformCardFrameSnapshot) -> Unit = {},
    onClick: () -> Unit,
    modifier: androidx.compose.ui.Modifier = androidx.compose.ui.Modifier
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    val accent = androidx.compose.material3.MaterialTheme.colorScheme.primary
    val platformId = details.platform.id
    val platformName = details.platform.displayName
    val platformInternalName = details.platform.internalName
    // Blank or whitespace-only URIs count as missing, so the card falls back to a centred title.
    val logoUri = details.platform.logoUri?.trim()?.takeIf { it.isNotEmpty() }
    val iconUri = details.platform.iconUri?.trim()?.takeIf { it.isNotEmpty() }
    val foregroundVisible = !showTitle
    // The load state resets to Loading whenever the URI changes.
    var logoLoadState by androidx.compose.runtime.remember(logoUri) { androidx.compose.runtime.mutableStateOf<MediaLoadState>(MediaLoadState.Loading) }
    var iconLoadState by androidx.compose.runtime.remember(iconUri) { androidx.compose.runtime.mutableStateOf<MediaLoadState>(MediaLoadState.Loading) }
    // Image drawn in front of the card background for the chosen foreground mode, if any.
    val foregroundUri = when (foreground) {
        PlatformCardForeground.Logo -> logoUri
        PlatformCardForeground.Icon -> iconUri
        PlatformCardForeground.Title, PlatformCardForeground.Hide -> null
    }
    // In Hide mode nothing is drawn in front of the background. In the other modes, a missing
    // image with the title hidden shows the centred text title.
    val hasNoForegroundImage = !showTitle && foregroundUri == null && foreground != PlatformCardForeground.Hide
    val backgroundImageUri = resolvePlatformGridBackgroundUri(showTitle, isPlaceholder, backgroundUriOverride, details.platform.backgroundImageUri)
    val shouldPlayVideo = shouldPlayPlatformCardVideo(isVideoBackgroundUri(backgroundImageUri), isFocused, isLocked, isMuted, isAnimated)
    // On a 300 px card, the 1.05 scale makes it 315 px, while two or fewer columns grow only to
    // about 304.5 px.
    val targetScale = if (columns <= 2) 1.015f else 1.05f
    val wobbleDegrees = platformGridWobbleDegrees(columns, shape)
    val repeatedEffectsEnabled = shouldUsePlatformGridContinuousEffects(columns)
    val focusedCardPulsing = isFocused && isActive && repeatedEffectsEnabled
    val scale by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (isFocused && isActive) targetScale else 1f,
        animationSpec = androidx.compose.animation.core.tween(durationMillis = 300),
        label = "platformGridCardScale"
    )
    val borderAlpha by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (isFocused && isSelected) 1f else 0f,
        animationSpec = androidx.compose.animation.core.tween(durationMillis = 300, easing = androidx.compose.animation.core.FastOutSlowInEasing),
        label = "platformGridCardBorderAlpha"
    )
    // A locked card never animates. Otherwise the loop runs while pulsing, or while focused,
    // selected and continuous effects are on and the card is not animated.
    val wobbleShouldAnimate = !isLocked && (focusedCardPulsing || (isFocused && isSelected && repeatedEffectsEnabled && !isAnimated))
    // These States are remembered only while the condition holds, so each time it turns true a new
    // State starts at 0. When a State is null, the tick loop's safe cast skips the write.
    val wobbleOffsetDeg: State<Float>? = if (wobbleShouldAnimate && focusedCardPulsing) {
        androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    } else {
        null
    }
    val wobbleOffsetYDeg: State<Float>? = if (wobbleShouldAnimate && focusedCardPulsing) {
        androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    } else {
        null
    }
    // The marquee also runs in the focused-and-selected case without pulsing, whereas the tilt
    // States exist only while the card is pulsing.
    val marqueeAngle: State<Float>? = if (wobbleShouldAnimate && isFocused && isSelected && repeatedEffectsEnabled) {
        androidx.compose.runtime.remember { androidx.compose.runtime.mutableFloatStateOf(0f) }
    } else {
        null
    }
    androidx.compose.runtime.LaunchedEffect(wobbleShouldAnimate, focusedCardPulsing, isSelected, repeatedEffectsEnabled) {
        // Without this return, the loop would tick with every State null and write nothing.
        if (!wobbleShouldAnimate) return@LaunchedEffect
        // Wall-clock driven but tick-cadence limited: each tick reads the time and writes every
        // animated State once, so the tick rate changes cadence only, not speed or amplitude.
        val startTime = System.nanoTime()
        // The loop ends only when the effect is cancelled by a key change or by leaving
        // composition.
        while (true) {
            AnimatedInvalidateCoalescer.shared.awaitTick()
            // Worked example at t = 5 s: the marquee angle is 450 % 360 = 90°, and the X tilt is
            // sin(5.235) × wobbleDegrees ≈ -0.87 × wobbleDegrees. The marquee turns once every 4
            // s, the X tilt repeats about every 6.0 s and the Y tilt about every 7.4 s, so the two
            // tilt axes drift out of phase.
            val secondsSinceStart = (System.nanoTime() - startTime).toFloat() / 1_000_000_000f
            (marqueeAngle as? MutableFloatState)?.floatValue = (90f * secondsSinceStart) % 360f
            (wobbleOffsetDeg as? MutableFloatState)?.floatValue = kotlin.math.sin(1.047f * secondsSinceStart) * wobbleDegrees
            (wobbleOffsetYDeg as? MutableFloatState)?.floatValue = kotlin.math.sin(secondsSinceStart * 0.849f) * wobbleDegrees
        }
    }
    val selectionOutlineCache = rememberOutlineDrawCache()
    val focusGlowArgb = accent.toArgb()
    val selectionOutlineArgb = androidx.compose.ui.graphics.Color.White.toArgb()
    val selectionOutlineShape = androidx.compose.foundation.shape.RoundedCornerShape(12.dp)
    val focusBorderWidth = with(androidx.compose.ui.platform.LocalDensity.current) { androidx.compose.ui.res.dimensionResource(com.obnelia.launcher.R.dimen.game_card_border_width).toPx() }
    // This is keyed on platformId so a slot reused for another platform starts at Zero until it is
    // measured. A Zero size blocks publishing the silhouette and capturing the foreground.
    var cardSizePx by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf(androidx.compose.ui.unit.IntSize.Zero) }
    // The smaller side of the card is passed on to bound the outline width.
    val minimumOutlineDimension = kotlin.math.min(
        cardSizePx.width,
        cardSizePx.height
    )
    val platformOutlineWidthPx = resolvePlatformGridOutlineWidthPx(focusBorderWidth, minimumOutlineDimension)
    var logoOutline by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf<PlatformLogoOutline>(PlatformLogoOutline.Pending) }
    val rendersForegroundImage = !showTitle && foregroundUri != null
    // A foreground image gets the rounded-rectangle outline only once its glyph outline
    // resolved to a plain rectangle; otherwise the foreground content draws the outline.
    val drawsRectOutline = isFocused && isSelected && borderAlpha > 0f &&
        (if (rendersForegroundImage) logoOutline == PlatformLogoOutline.Rect else true)
    val focusOutline = PlatformFocusOutline(
        isFocused,
        isSelected,
        borderAlpha,
        marqueeAngle,
        focusGlowArgb,
        selectionOutlineArgb,
        platformOutlineWidthPx,
        selectionOutlineCache,
        12,
    )
    val plateSilhouetteInset = with(androidx.compose.ui.platform.LocalDensity.current) { 8.dp.roundToPx() }
    val plateSilhouetteCardSize = platformSilhouettePaddedCardSize(cardSizePx, plateSilhouetteInset)
    val effectiveForegroundRole = platformSilhouetteForegroundRole(foregroundVisible, foreground)
    // Nothing is published until the card has a non-zero padded size and the foreground mode has a
    // silhouette role.
    val publishedPlateSilhouette = effectiveForegroundRole
        ?.takeIf { plateSilhouetteCardSize != androidx.compose.ui.unit.IntSize.Zero }
        ?.let { role -> PlatformOutlineWarmConfig(plateSilhouetteCardSize, platformOutlineWidthPx, role) }
    androidx.compose.runtime.LaunchedEffect(isFocused, publishedPlateSilhouette) {
        // Only the focused card publishes; losing focus does not clear the last published config.
        if (isFocused) PlatformOutlineRingWarmer.publishConfig(publishedPlateSilhouette)
    }
    val cardDescription = androidx.compose.ui.res.stringResource(com.obnelia.launcher.R.string.platform_grid_card_description, platformName)
    val cardAspectRatio = platformGridCardAspectRatio(shape)
    // Columns is a key because the decode size and the cache key both depend on it. The
    // placeholder shares the memory cache key, so a cached decode shows without a blank frame.
    val backgroundImageRequest = androidx.compose.runtime.remember(context, backgroundImageUri, columns) {
        // Decode at the card's display scale for the current column count.
        if (backgroundImageUri != null) {
            val cacheKey = platformImageMemoryCacheKey("bg", backgroundImageUri, columns)
            coil.request.ImageRequest.Builder(context)
                .data(backgroundImageUri)
                .crossfade(false)
                .size(PlatformImageDecode.backgroundForColumns(columns))
                .memoryCacheKey(cacheKey)
                .placeholderMemoryCacheKey(cacheKey)
                .build()
        } else {
            null
        }
    }
    var backgroundPainter by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf<PlatformBackgroundPainter?>(null) }
    var foregroundPainter by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf<androidx.compose.ui.graphics.painter.Painter?>(null) }
    var foregroundSizePx by androidx.compose.runtime.remember(platformId) { androidx.compose.runtime.mutableStateOf(androidx.compose.ui.unit.IntSize.Zero) }
    val publishedOutline = resolvePlatformCardOutline(
        rendersForegroundImage,
        logoOutline,
        cardSizePx,
        foregroundSizePx,
        focusBorderWidth,
    )
    androidx.compose.runtime.LaunchedEffect(captureFrameSnapshot, cardSizePx, foregroundSizePx, backgroundPainter, foregroundPainter, publishedOutline) {
        if (!captureFrameSnapshot) return@LaunchedEffect
        val captureSize = frameSnapshotCaptureSize(cardSizePx)
        // A background painter that cannot capture frames gives a null background frame rather
        // than skipping the snapshot.
        val background = backgroundPainter?.painter as? AnimatedAsyncImageFrameCapture
        val backgroundFrame = background?.captureCurrentFrameBitmap(captureSize.width, captureSize.height, androidx.compose.ui.layout.ContentScale.Crop)
        // The foreground frame stays null until the foreground has been measured.
        val foregroundFrame = if (foregroundSizePx != androidx.compose.ui.unit.IntSize.Zero) {
            val foregroundSize = frameSnapshotCaptureSize(foregroundSizePx)
            (foregroundPainter as? AnimatedAsyncImageFrameCapture)
                ?.captureCurrentFrameBitmap(foregroundSize.width, foregroundSize.height, androidx.compose.ui.layout.ContentScale.Fit)
        } else {
            null
        }
        onFrameSnapshotChanged(
            PlatformCardFrameSnapshot(
                backgroundFrame,
                foregroundFrame,
                publishedOutline,
                measuredFrontFaceForegroundBox(cardSizePx, foregroundSizePx),
            ),
        )
    }
    val rectOutlineModifier = if (drawsRectOutline) {
        Modifier.drawWithContent {
            drawContent()
            // The stroke is centred on its path, so insetting by half its width keeps it inside
            // the card. With a 4 px width, the rectangle starts at (2, 2) and is w-4 by h-4, so
            // the outer edge lands on 0.
            val inset = platformOutlineWidthPx / 2f
            drawRoundRect(
                brush = Brush.sweepGradient(listOf(Color(focusGlowArgb), Color(selectionOutlineArgb), Color(focusGlowArgb))),
                topLeft = Offset(inset, inset),
                size = Size(size.width - platformOutlineWidthPx, size.height - platformOutlineWidthPx),
                cornerRadius = CornerRadius(12.dp.toPx()),
                alpha = borderAlpha,
                style = Stroke(width = platformOutlineWidthPx),
            )
        }
    } else {
        Modifier
    }
    val cardContentModifier = modifier
        .aspectRatio(cardAspectRatio)
        .onGloballyPositioned { coordinates ->
            cardSizePx = coordinates.size
            // Report the on-screen bounds including the focus scale.
            val bounds = coordinates.boundsInRoot()
            // onGloballyPositioned sits before the scaling graphicsLayer, so its bounds are
            // unscaled. The scale is applied here around the centre: 200×100 at 1.05 becomes
            // 210×105, with the offset moved up and left by (5, 2.5).
            val scaledSize = bounds.size * scale
            onRectChanged(
                Rect(
                    offset = bounds.center - Offset(scaledSize.width / 2f, scaledSize.height / 2f),
                    size = scaledSize,
                ),
            )
        }
        .graphicsLayer {
            scaleX = scale
            scaleY = scale
            // Rotation is left at zero unless the card is pulsing, even while the marquee runs.
            if (focusedCardPulsing) {
                rotationX = wobbleOffsetDeg?.value ?: 0f
                rotationY = wobbleOffsetYDeg?.value ?: 0f
            }
            // A hidden card keeps its layout space, click handling and semantics; only its drawing
            // is made invisible.
            alpha = if (isHidden) 0f else 1f
        }
        .then(rectOutlineModifier)
        .graphicsLayer {
            // This clipping layer sits inside the outline modifier, so the outline stroke draws on
            // top of the clipped content and is not clipped by it. Both use a 12 dp corner radius.
            this.shape = selectionOutlineShape
            clip = true
            perspectiveSafeCompositing(focusedCardPulsing)
        }
        .clickable(onClick = onClick)
        .semantics { contentDescription = cardDescription }
    Box(
        modifier = cardContentModifier,
        contentAlignment = Alignment.TopStart
    ) {
        if (backgroundImageRequest != null) {
            val fallbackColor = platformFallbackColor(details)
            val snapshotGeneration = PlatformBackgroundSnapshotCache.generation
            val snapshotKey = remember(backgroundImageUri, cardSizePx) {
                PlatformBackgroundSnapshotCache.key(backgroundImageUri, cardSizePx)
            }
            // Reading generation makes the lookup run again when the cache generation changes,
            // even for the same key.
            val cachedSnapshot = remember(snapshotKey, snapshotGeneration) {
                if (snapshotKey != null) PlatformBackgroundSnapshotCache.get(snapshotKey) else null
            }
            // A cached snapshot of an earlier frame covers the card while the request loads.
            // Without one the placeholder is transparent; the fallback colour is used only on
            // error.
            val placeholderPainter: Painter = remember(cachedSnapshot, fallbackColor) {
                if (cachedSnapshot != null) {
                    BitmapPainter(cachedSnapshot.asImageBitmap())
                } else {
                    ColorPainter(Color.Transparent)
                }
            }
            val errorPainter = remember(fallbackColor) { ColorPainter(fallbackColor) }
            AnimatedAsyncImage(
                request = backgroundImageRequest,
                contentDescription = null,
                contentScale = androidx.compose.ui.layout.ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
                placeholder = placeholderPainter,
                error = errorPainter,
                animated = shouldAnimatePlatformGridMedia(columns, isFocused, isPrimary, isAnimated),
                onPainterChanged = { painter ->
                    if (backgroundImageUri != null) backgroundPainter = PlatformBackgroundPainter(backgroundImageUri, painter)
                },
            )
            // The video draws over the still image. URIs already marked as failed keep only the
            // image.
            if (shouldPlayVideo && backgroundImageUri != null && !VideoBackgroundPlaybackFailures.isKnownBad(backgroundImageUri)) {
                LoopingVideoBackground(
                    backgroundImageUri,
                    true,
                    0.dp,
                    0f,
                    0f,
                    Modifier.fillMaxSize(),
                )
            }
            LaunchedEffect(backgroundPainter, snapshotKey) {
                // A null snapshot key means no cached snapshot is read and none is captured.
                val key = snapshotKey ?: return@LaunchedEffect
                // backgroundPainter is keyed on platformId only, so it can still hold the painter
                // of an earlier URI; matching the URI keeps a stale image from being cached under
                // the new key.
                val capture = backgroundPainter
                    ?.takeIf { it.uri == key.uri }
                    ?.painter as? AnimatedAsyncImageFrameCapture ?: return@LaunchedEffect
                // Each key is captured at most once; a cached entry is never overwritten here.
                if (PlatformBackgroundSnapshotCache.contains(key)) return@LaunchedEffect
                // Let two frames pass so the current frame has been drawn before capturing it.
                withFrameNanos { }
                withFrameNanos { }
                // A null capture stores nothing, and the next change of painter or key tries
                // again.
                val bitmap = capture.captureCurrentFrameBitmap(key.width, key.height, ContentScale.Crop)
                    ?: return@LaunchedEffect
                PlatformBackgroundSnapshotCache.put(key, bitmap)
            }
        } else if (showTitle && !hasNoForegroundImage) {
            PlatformGridCardFallback(details)
        }
        // The vignette darkens the edges only behind the text title.
        if (showTitle && !hasNoForegroundImage) {
            // Subtle Vignette
            Box(
                Modifier.fillMaxSize().background(
                    Brush.radialGradient(
                        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.7f)),
                        radius = 800f
                    )
                )
            )
        }
        if (hasNoForegroundImage) {
            PlatformGridCardCenteredTitle(platformId, platformName, platformInternalName, columns)
        } else {
            PlatformGridCardContent(
                showTitle,
                foreground,
                platformId,
                platformName,
                platformInternalName,
                logoUri,
                iconUri,
                columns,
                isFocused,
                isAnimated,
                context,
                cardAspectRatio,
                plateSilhouetteCardSize,
                focusOutline,
                { outline -> logoOutline = outline },
                { painter -> foregroundPainter = painter },
                { size -> foregroundSizePx = size },
                logoLoadState,
                { logoLoadState = it },
                iconLoadState,
                { iconLoadState = it },
            )
        }
    }
}
