/*
 * Builds the Compose pieces of a home slide: foreground artwork over a dark copy of itself, a
 * platform title with an optional leading icon, and a preview area that shows a fan of games, the
 * last-played card or an empty card. SlideImageForegroundWidget builds one Coil ImageRequest and
 * hands it to SlideForegroundImagePair, which draws it twice in a Box. SlidePreviewAreaWidget
 * works out card and fan sizes from SlideLayoutMetrics or from the measured slot. It then passes
 * them to SlidePreviewAreaContent, which reads games, labels and launch callbacks from the
 * SlideWidgetHost.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.designsystem.style.launcherTitleTextShadow
import com.obnelia.launcher.ui.designsystem.style.logoSilhouetteLayer
import com.obnelia.launcher.ui.designsystem.style.readable
import com.obnelia.launcher.ui.designsystem.style.TextReadability
import com.obnelia.launcher.ui.home.LastPlayedCardArrangement
import com.obnelia.launcher.ui.home.LastPlayedCardBackground
import com.obnelia.launcher.ui.home.LastPlayedCard
import com.obnelia.launcher.ui.home.LastPlayedEmptyCard
import com.obnelia.launcher.ui.home.LastPlayedCardParts
import com.obnelia.launcher.ui.home.LastPlayedCardTier
import com.obnelia.launcher.ui.home.PlatformCardMediaKeys
import com.obnelia.launcher.ui.home.PlatformFallbackIcon
import com.obnelia.launcher.ui.home.systemCollectionFallbackIcon
import com.obnelia.launcher.ui.home.lastPlayedCardLayout
import com.obnelia.launcher.ui.home.rememberLastPlayedCardParts
import com.obnelia.launcher.ui.home.rememberLastPlayedCardThresholds
import com.obnelia.launcher.ui.home.rememberLastPlayedTextMetrics
import com.obnelia.launcher.ui.home.collections.FanCardPreview
import com.obnelia.launcher.ui.home.collections.FanPreviewGeometry
import com.obnelia.launcher.ui.home.collections.FanVerticalAlignment
import com.obnelia.launcher.ui.image.AnimatedAsyncImage

/**
 * Length of the tween that eases the foreground's size limits when expanded changes, so the
 * artwork grows or shrinks over 400 ms instead of jumping.
 */
private const val FOREGROUND_RESIZE_DURATION_MS = 400

/**
 * Titles longer than two lines are cut with an ellipsis, in both the plain-text and the
 * icon-plus-text layouts.
 */
private const val TITLE_MAX_LINES = 2

/**
 * Slide foreground artwork, drawn over a dark silhouette of itself.
 *
 * - [SlideImageForegroundSizing.MaxBounds] caps the image at the metrics' maximum width and height.
 * - [SlideImageForegroundSizing.FillFraction] fills a fraction of the width at the metrics' height.
 *
 * [fillSpace] bypasses [sizing] and fills the given bounds with the image scaled to fit inside them.
 */
@Composable
fun SlideImageForegroundWidget(
    uri: String,
    contentDescription: String,
    expanded: Boolean,
    animate: Boolean,
    sizing: SlideImageForegroundSizing,
    fillSpace: Boolean = false,
    alignment: Alignment = Alignment.Center,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    // Keyed on context and uri, so recompositions reuse the same request; a new uri builds a new
    // one. Both images in the pair load this single request, under the memory cache key from
    // PlatformCardMediaKeys.foreground.
    val request =
        remember(context, uri) {
            ImageRequest.Builder(context)
                .data(uri)
                .memoryCacheKey(PlatformCardMediaKeys.foreground(uri))
                .crossfade(false)
                .build()
        }
    // One spec is shared by every size animation below, so width and height limits change over the
    // same duration.
    val resizeSpec = tween<Dp>(durationMillis = FOREGROUND_RESIZE_DURATION_MS)

    // fillSpace takes priority: sizing and expanded are ignored and the image fills the given
    // bounds. This is also the only path that passes alignment on; the other branches keep the
    // pair's default Center.
    if (fillSpace) {
        SlideForegroundImagePair(
            request = request,
            contentDescription = contentDescription,
            animate = animate,
            modifier = modifier,
            imageModifier = Modifier.fillMaxSize(),
            alignment = alignment,
        )
        return
    }

    when (sizing) {
        SlideImageForegroundSizing.MaxBounds -> {
            // The target bounds depend on expanded, and the two animated values trail them, so
            // toggling expanded animates the caps rather than snapping.
            val maxBounds = SlideLayoutMetrics.imageForegroundSize(expanded)
            val animatedMaxWidth by
                animateDpAsState(
                    targetValue = maxBounds.maxWidth,
                    animationSpec = resizeSpec,
                    label = "slideForegroundMaxWidth",
                )
            val animatedMaxHeight by
                animateDpAsState(
                    targetValue = maxBounds.maxHeight,
                    animationSpec = resizeSpec,
                    label = "slideForegroundMaxHeight",
                )
            // Only the front image is capped; the outer Box takes its size from that image, and
            // the silhouette follows the Box through matchParentSize.
            SlideForegroundImagePair(
                request = request,
                contentDescription = contentDescription,
                animate = animate,
                modifier = modifier,
                imageModifier =
                    Modifier
                        .widthIn(max = animatedMaxWidth)
                        .heightIn(max = animatedMaxHeight),
            )
        }
        SlideImageForegroundSizing.FillFraction -> {
            // The width is a fraction of the parent's width and changes at once, while only the
            // height animates. For example, a widthFraction of 0.5 in an 800 dp parent gives 400
            // dp.
            val fill = SlideLayoutMetrics.imageForegroundFill(expanded)
            val animatedHeight by
                animateDpAsState(
                    targetValue = fill.height,
                    animationSpec = resizeSpec,
                    label = "slideForegroundFillHeight",
                )
            SlideForegroundImagePair(
                request = request,
                contentDescription = contentDescription,
                animate = animate,
                modifier =
                    modifier
                        .fillMaxWidth(fill.widthFraction)
                        .height(animatedHeight),
                imageModifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Draws the request twice, silhouette first so it sits beneath the real image. The tint uses
 * BlendMode.SrcIn, so only the image's own opaque pixels become 55% black, which gives a dark
 * shape of the artwork. The silhouette has no content description, so accessibility services read
 * the artwork once.
 */
@Composable
private fun SlideForegroundImagePair(
    request: ImageRequest,
    contentDescription: String?,
    animate: Boolean,
    modifier: Modifier,
    imageModifier: Modifier,
    alignment: Alignment = Alignment.Center,
) {
    val alpha = 0.55f
    // matchParentSize does not take part in measuring the Box, so the Box's size comes from the
    // modifier and the front image alone.
    Box(modifier = modifier, contentAlignment = alignment) {
        AnimatedAsyncImage(
            model = request,
            contentDescription = null,
            contentScale = ContentScale.Fit,
            modifier = Modifier.matchParentSize().logoSilhouetteLayer(),
            alignment = alignment,
            animate = animate,
            colorFilter = ColorFilter.tint(Color.Black.copy(alpha = alpha), BlendMode.SrcIn),
        )
        AnimatedAsyncImage(
            model = request,
            contentDescription = contentDescription,
            contentScale = ContentScale.Fit,
            modifier = imageModifier,
            alignment = alignment,
            animate = animate,
        )
    }
}

/** Slide title: the platform name, preceded by a fallback icon when the platform has one. */
@Composable
fun SlideTitleWidget(
    platformId: String,
    platformName: String,
    platformInternalName: String,
    contentColor: Color,
    textReadability: TextReadability?,
    modifier: Modifier = Modifier,
) {
    // Spacing and the icon size bounds come from dimension resources, not from the title style.
    val iconGap = dimensionResource(R.dimen.platform_browser_title_icon_spacing)
    val iconMinSize = dimensionResource(R.dimen.platform_browser_title_icon_min_size)
    val iconMaxSize = dimensionResource(R.dimen.platform_browser_title_icon_max_size)
    val baseTextStyle = SlideLayoutMetrics.titleStyle()
    // A given readability treatment replaces the default launcher title shadow; without one, the
    // shadow is applied.
    val textStyle =
        if (textReadability != null) {
            baseTextStyle.readable(textReadability)
        } else {
            baseTextStyle.copy(shadow = launcherTitleTextShadow)
        }
    // A null result means the platform has no fallback icon, so only the text is drawn and the
    // function returns early.
    val ratioFallbackIcon =
        systemCollectionFallbackIcon(
            platformId,
            platformName,
            platformInternalName,
        )
    if (ratioFallbackIcon == null) {
        Text(
            text = platformName,
            style = textStyle,
            color = contentColor,
            maxLines = TITLE_MAX_LINES,
            overflow = TextOverflow.Ellipsis,
            modifier = modifier,
        )
        return
    }

    // The icon's base size is the style's font size in sp, converted with the current density. For
    // example, a 24 sp style at font scale 1 gives 24 dp before clamping.
    val baseIconSize =
        with(LocalDensity.current) {
            textStyle.fontSize.toDp()
        }
    // The icon follows the text size, clamped to the platform browser title icon bounds.
    val iconSize = baseIconSize.coerceIn(iconMinSize, iconMaxSize)
    // The caller's modifier goes on the Row here, not on the Text, so the icon and text are placed
    // as one unit.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(iconGap),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both icon kinds get the same clamped size and contentColor tint. They have no content
        // description because the platform name follows as text.
        when (ratioFallbackIcon) {
            is PlatformFallbackIcon.Vector ->
                Icon(
                    imageVector = ratioFallbackIcon.imageVector,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = contentColor,
                )
            is PlatformFallbackIcon.Drawable ->
                Icon(
                    painter = painterResource(ratioFallbackIcon.resourceId),
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = contentColor,
                )
        }
        Text(
            text = platformName,
            style = textStyle,
            color = contentColor,
            maxLines = TITLE_MAX_LINES,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Slide preview area: a fan of preview games, the last-played card, or (in the classic layout) an
 * empty card. The classic layout fits the card layout and the fan geometry to the measured slot;
 * otherwise the card width shrinks with the available height.
 */
@Composable
fun SlidePreviewAreaWidget(
    fillWidth: Boolean,
    host: SlideWidgetHost,
    classicLayout: Boolean = false,
    previewDraw: SlidePreviewDraw?,
    fanAlignment: FanVerticalAlignment = FanVerticalAlignment.Center,
    elementStyle: SlideElementStyle = SlideElementStyle.Cover,
    modifier: Modifier = Modifier,
) {
    // A null previewDraw matches none of these checks, so nothing is drawn in either layout.
    val showLastPlayedCard = previewDraw == SlidePreviewDraw.Card
    val emptyLastPlayed = previewDraw == SlidePreviewDraw.Empty
    // Maps the slide element style to the card background. Only the classic branch passes this on;
    // the other branch leaves the content's default Cover.
    val lastPlayedBackground =
        when (elementStyle) {
            SlideElementStyle.Plain -> LastPlayedCardBackground.Plain
            SlideElementStyle.Cover -> LastPlayedCardBackground.Cover
            SlideElementStyle.Transparent -> LastPlayedCardBackground.Transparent
        }
    // The classic layout sizes everything from the measured slot, then returns before the
    // metrics-based branch below runs.
    if (classicLayout) {
        val thresholds = rememberLastPlayedCardThresholds()
        val bodyStyles = rememberLastPlayedCardParts()
        val textMetrics = rememberLastPlayedTextMetrics()
        BoxWithConstraints(
            modifier = modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Recomputed on each pass from the slot's maxWidth and maxHeight, so the tier,
            // arrangement and parts follow the available space.
            val cardLayout =
                lastPlayedCardLayout(
                    maxWidth,
                    maxHeight,
                    bodyStyles,
                    thresholds,
                    textMetrics,
                )
            // Fan geometry fitted to the measured slot size.
            val fit = remember(maxWidth, maxHeight) {
                // Recomputed only when the slot's max size changes; it supplies the fan's card
                // width, card count and overlap together.
                FanPreviewGeometry.fitToBox(DpSize(maxWidth, maxHeight))
            }
            val fanCardWidth = fit.cardWidth
            // The empty card is only drawn in the classic layout; in the other branch,
            // SlidePreviewDraw.Empty leaves the area blank.
            if (emptyLastPlayed) {
                LastPlayedEmptyCard(
                    installed = true,
                    bodyStyles = cardLayout.parts,
                    arrangement = cardLayout.arrangement,
                    background = lastPlayedBackground,
                )
            } else {
                // In the classic layout, the last-played cover is always highlighted. The content
                // does not fill the width, so it stays centered in the full-size slot.
                SlidePreviewAreaContent(
                    showFanPreview = previewDraw == SlidePreviewDraw.Fan,
                    showLastPlayedCard = showLastPlayedCard,
                    host = host,
                    fanCardWidth = fanCardWidth,
                    isLastPlayedCardHighlighted = true,
                    classicLayout = true,
                    fanVerticalAlignment = fanAlignment,
                    fanOverlapPercent = fit.overlapPercent,
                    fanCardCount = fit.cardCount,
                    lastPlayedTier = cardLayout.tier,
                    lastPlayedArrangement = cardLayout.arrangement,
                    lastPlayedBodyStyles = cardLayout.parts,
                    lastPlayedBackground = lastPlayedBackground,
                    fillMaxWidth = false,
                )
            }
        }
        return
    }

    // The designed preview size: a maximum height and the card width that goes with it.
    val layout = SlideLayoutMetrics.previewSize()
    // heightIn caps the slot, so the maxHeight seen inside never exceeds the designed height even
    // when the parent allows more.
    BoxWithConstraints(
        modifier =
            modifier
                .then(if (fillWidth) Modifier.fillMaxWidth() else Modifier)
                .heightIn(max = layout.maxHeight),
        contentAlignment = Alignment.Center,
    ) {
        // Shrink the card proportionally when less height is available than designed.
        val fittedCardWidth =
            if (maxHeight < layout.maxHeight) {
                // Dp divided by Dp gives a plain ratio. For example, a 120 dp card with 200 dp
                // available of a designed 300 dp gives 120 × 0.667 = 80 dp.
                Dp(layout.cardWidth.value * (maxHeight / layout.maxHeight))
            } else {
                layout.cardWidth
            }
        // Apart from the card width, the fan and card here use the content's defaults: overlap
        // 0.6, five cards, the Full tier, the Row arrangement and the Cover background.
        SlidePreviewAreaContent(
            showFanPreview = previewDraw == SlidePreviewDraw.Fan,
            showLastPlayedCard = showLastPlayedCard,
            host = host,
            fanCardWidth = fittedCardWidth,
            classicLayout = false,
            fanVerticalAlignment = null,
            fillMaxWidth = fillWidth,
        )
    }
}

/**
 * Shows the fan when asked, otherwise the last-played card when asked and a game exists. Fan wins
 * if both flags are set, and an empty Box is left when neither applies.
 */
@Composable
private fun SlidePreviewAreaContent(
    showFanPreview: Boolean,
    showLastPlayedCard: Boolean,
    host: SlideWidgetHost,
    fanCardWidth: Dp,
    classicLayout: Boolean,
    fanVerticalAlignment: FanVerticalAlignment?,
    fanOverlapPercent: Float = 0.6f,
    fanCardCount: Int = 5,
    lastPlayedTier: LastPlayedCardTier = LastPlayedCardTier.Full,
    lastPlayedArrangement: LastPlayedCardArrangement = LastPlayedCardArrangement.Row,
    lastPlayedBodyStyles: LastPlayedCardParts? = null,
    isLastPlayedCardHighlighted: Boolean = false,
    lastPlayedBackground: LastPlayedCardBackground = LastPlayedCardBackground.Cover,
    fillMaxWidth: Boolean,
) {
    Box(
        modifier = if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier,
        contentAlignment = Alignment.Center,
    ) {
        // The first fan card is drawn flat only in the classic layout. Highlighting and media
        // animation come from the host's style.
        if (showFanPreview) {
            FanCardPreview(
                games = host.previewGames,
                cardWidth = fanCardWidth,
                highlighted = host.style.highlightPreviewFan,
                animateMedia = host.style.animatePreviewMedia,
                firstCardFlat = classicLayout,
                classicLayout = classicLayout,
                verticalAlignment = fanVerticalAlignment,
                computedCardCount = fanCardCount,
                computedOverlapPercent = fanOverlapPercent,
            )
        } else if (showLastPlayedCard) {
            val game = host.lastPlayedGame
            // With no last-played game, the area stays empty even though a card was requested.
            if (game != null) {
                // Kept across recompositions for the same host and game. Without card bounds the
                // game launches directly with false; with bounds the host starts the launch
                // animation from the card's rectangle.
                val onOpen =
                    remember(host, game) {
                        { cardBounds: Rect? ->
                            if (cardBounds == null) {
                                host.onLaunchGame(game, false)
                            } else {
                                host.onStartLaunchAnimation(game, cardBounds)
                            }
                        }
                    }
                // The card shows its launching state only while the host is animating this game's
                // id. The host also supplies the play label, the gamepad-press state and the cover
                // spin.
                LastPlayedCard(
                    game = game,
                    onOpen = onOpen,
                    onCardPositioned = host.onLastPlayedCardPositioned,
                    isLaunching = game.id == host.animatingGameId,
                    playButtonLabel = host.playHintLabel,
                    showPlayButtonGamepadPress = host.isPlayButtonGamepadPressed,
                    animateCover = host.spinsCover,
                    onSpinRotationChanged = host.onLastPlayedSpinRotationChanged,
                    highlightCover = isLastPlayedCardHighlighted,
                    tier = lastPlayedTier,
                    arrangement = lastPlayedArrangement,
                    bodyStyles = lastPlayedBodyStyles,
                    background = lastPlayedBackground,
                )
            }
        }
    }
}
