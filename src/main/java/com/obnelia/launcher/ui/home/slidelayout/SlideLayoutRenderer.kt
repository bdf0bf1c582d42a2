package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.collections.FanVerticalAlignment

/** Alpha of a placeholder's translucent fill. */
private const val PLACEHOLDER_FILL_ALPHA = 0.10f

/** Alpha of the dashed outline, strong enough to read as an intentional sketched element. */
private const val PLACEHOLDER_OUTLINE_ALPHA = 0.75f

/** Alpha applied to the human-readable reason line so it stays secondary to the element label. */
private const val PLACEHOLDER_REASON_ALPHA = 0.75f

/**
 * Renders a resolved slide layout: the optional scrim, then every zone anchored on the canvas.
 *
 * Every proportional size is derived from the canvas's own dimensions: this composable converts
 * the layout model's fractions into `dp`. `BoxWithConstraints` supplies the canvas's dimensions
 * from the parent's constraints.
 */
@Composable
fun SlideLayoutContent(
    layout: ResolvedSlideLayout,
    host: SlideWidgetHost,
    modifier: Modifier = Modifier,
) {
    // Returning before BoxWithConstraints also means the bounds sink receives no bounds at all for
    // an empty layout, so readers keep whatever they last saw.
    if (layout.isEmpty) return // Nothing to paint, not even the scrim.
    // The canvas's bounds are published in root coordinates, so any inset the caller applied to
    // its modifier is included in what a reader outside this block measures.
    val boundsSink = LocalSlideBoundsSink.current
    val sizedModifier =
        if (boundsSink == null) modifier else modifier.onGloballyPositioned { boundsSink(it.boundsInRoot()) }
    BoxWithConstraints(sizedModifier.fillMaxSize()) {
        // Every proportional size in this scope is resolved against the canvas's own dimensions —
        // `this` IS the Box the zones are anchored against.
        val canvasWidth = maxWidth
        val canvasHeight = maxHeight
        // The scrim is composed before the zones, so it sits below them in the Box's drawing order
        // and every zone paints on top of it.
        layout.scrim?.let { SlideScrimLayer(scrim = it) }
        layout.zones.forEach { zone ->
            SlideZoneContent(
                zone = zone,
                host = host,
                canvasWidth = canvasWidth,
                canvasHeight = canvasHeight,
            )
        }
    }
}

/**
 * One free container: anchored by its fractions on the canvas, padded by its inset, stacking its
 * rows top-to-bottom.
 *
 * The content column honours the zone's own anchor: a vertically centred zone packs its rows in
 * the middle, a bottom zone packs them at its floor.
 */
@Composable
private fun SlideZoneContent(
    zone: ResolvedZone,
    host: SlideWidgetHost,
    canvasWidth: Dp,
    canvasHeight: Dp,
) {
    val padding = SlideLayoutMetrics.inset(zone.inset)
    // Offset moves the zone without changing its measured size, and the padding comes after the
    // size, so the inset shrinks only the content, never the frame. For example, left 0.1 on a
    // 960dp canvas is 96dp, and width 0.5 is 480dp.
    val zoneModifier = Modifier
        .offset(x = zone.left * canvasWidth, y = zone.top * canvasHeight)
        .size(width = zone.width * canvasWidth, height = zone.height * canvasHeight)
        .padding(horizontal = padding.horizontal, vertical = padding.vertical)
    val zoneAlignment = zone.align.toAlignment()
    // The zone's anchor picks the box's content alignment.
    Box(zoneModifier, contentAlignment = zoneAlignment) {
        // The column shares the box's anchor: a bottom-anchored zone stacks its rows upward from
        // its floor, exactly as it reads on screen.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = zone.align.toVerticalArrangement(),
            horizontalAlignment = zone.align.toHorizontalAlignment(),
        ) {
            zone.rows.forEachIndexed { index, row ->
                if (index > 0) {
                    // Gap above every row after the first.
                    Spacer(Modifier.height(SlideLayoutMetrics.gap(row.spacingBefore, zone.gap)))
                }
                SlideRowContent(row = row, host = host, anchor = zone.align)
            }
        }
    }
}

/**
 * A row renders its single item directly in the row slot, and lays several items out side by side
 * in a [Row].
 */
@Composable
private fun ColumnScope.SlideRowContent(
    row: ResolvedRow,
    host: SlideWidgetHost,
    anchor: SlideAnchor,
) {
    // A row holding a preview takes the column's leftover height; every other row packs at its
    // natural size.
    val hasPreview = row.items.any { it.instance.type == SlideWidgetType.PreviewArea }
    // The preview row is measured after the unweighted rows and may take up to the leftover
    // height, but fill = false lets it stay shorter. Two preview rows would split the leftover
    // equally.
    val rowSlot = if (hasPreview) Modifier.weight(1f, fill = false).fillMaxWidth() else Modifier
    // A lone item gets the row slot modifier and is treated as stacked. Several items share one
    // Row that carries the slot, so each item gets a plain Modifier and the weight is never
    // applied per item.
    if (row.items.size == 1) {
        SlideWidgetContent(row.items.first(), host, stacked = true, anchor = anchor, modifier = rowSlot)
    } else {
        Row(
            modifier = rowSlot,
            horizontalArrangement = Arrangement.spacedBy(SlideLayoutMetrics.gap(row.itemGap, SlideGap.Tight)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            row.items.forEach { SlideWidgetContent(it, host, stacked = false, anchor = anchor, modifier = Modifier) }
        }
    }
}

@Composable
private fun SlideWidgetContent(
    widget: ResolvedWidget,
    host: SlideWidgetHost,
    stacked: Boolean,
    anchor: SlideAnchor,
    modifier: Modifier = Modifier,
) {
    val widgetInstance = widget.instance
    val fillsZone = widgetInstance.sizing.fillsZone
    // Published with the item's address, so every overlay can find the item's bounds.
    val boundsSink = LocalSlideWidgetBoundsSink.current
    // Bounds are attached before the placeholder branch, so a placeholder publishes the same
    // address and bounds that the live item would.
    val boundedModifier = when {
        boundsSink == null -> modifier
        else -> modifier.onGloballyPositioned { boundsSink(widget.address, it.boundsInRoot()) }
    }
    val placeholder = widget.placeholder
    if (placeholder != null) {
        // The placeholder stands in for the live element in the same slot.
        SlidePlaceholderWidget(widgetInstance, placeholder, stacked, boundedModifier)
        // A placeholder never reads the host, so a missing logo or icon makes no difference to it.
        return
    }
    // Logo and Icon use this full-frame modifier, while Title and a preview that does not fill the
    // zone use wrappedModifier instead.
    val filledModifier = if (fillsZone) boundedModifier.fillMaxSize() else boundedModifier
    // An Intrinsic item wraps its own content and honours its own alignment, so a
    // center/right-aligned item sits correctly inside its row slot instead of stretching to fill it.
    val intrinsic = widgetInstance.sizing == SlideItemSizing.Intrinsic
    // The zone's anchor also aligns items inside their slots, so a start-anchored zone keeps its
    // logo, icon and wrapped items at the start.
    val alignment = anchor.toAlignment()
    // A `wrapContentSize` box hugs the widget's own size; the title's `wrapContentHeight` hugs only
    // its height so a wrapped title stays centred over its full width.
    val wrappedModifier = if (intrinsic) {
        if (widgetInstance.type == SlideWidgetType.Title) {
            // Setting unbounded = true lets the content measure taller than the slot allows, and
            // the result is centred vertically instead of being clipped to the slot.
            boundedModifier.wrapContentHeight(Alignment.CenterVertically, unbounded = true)
        } else {
            boundedModifier.wrapContentSize(alignment, unbounded = true)
        }
    } else {
        boundedModifier
    }
    when (widgetInstance.type) {
        SlideWidgetType.Logo -> {
            val logoUri = host.logoUri
            // Without a logo, the title is boxed in the full logo frame and aligned by the zone
            // anchor, so it occupies the logo's place.
            if (logoUri == null) {
                // Without a logo, the platform title stands in, aligned into the logo's frame.
                Box(filledModifier, contentAlignment = alignment) {
                    SlideTitleWidget(
                        platformId = host.platformId,
                        platformName = host.platformDisplayName,
                        platformInternalName = host.platformInternalName,
                        contentColor = host.style.titleColor,
                        textReadability = host.style.titleReadability,
                    )
                }
            } else {
                SlideImageForegroundWidget(
                    uri = logoUri,
                    contentDescription = stringResource(
                        R.string.platform_browser_logo_content_description,
                        host.platformDisplayName,
                    ),
                    expanded = widget.logoExpanded,
                    animate = host.style.animateForegroundMedia,
                    sizing = host.style.imageForegroundSizing,
                    fillSpace = fillsZone,
                    alignment = alignment,
                    modifier = filledModifier,
                )
            }
        }
        // The icon item draws nothing when the host has no matching image.
        SlideWidgetType.Icon -> {
            val iconUri = host.iconUriFor(widgetInstance.variant)
            if (iconUri != null) {
                SlideImageForegroundWidget(
                    uri = iconUri,
                    contentDescription = stringResource(
                        R.string.platform_browser_logo_content_description,
                        host.platformDisplayName,
                    ),
                    expanded = widget.logoExpanded,
                    animate = host.style.animateForegroundMedia,
                    sizing = host.style.imageForegroundSizing,
                    fillSpace = fillsZone,
                    alignment = alignment,
                    modifier = filledModifier,
                )
            }
        }
        SlideWidgetType.Title -> SlideTitleWidget(
            platformId = host.platformId,
            platformName = host.platformDisplayName,
            platformInternalName = host.platformInternalName,
            contentColor = host.style.titleColor,
            textReadability = host.style.titleReadability,
            modifier = wrappedModifier,
        )
        // A stacked preview, the only item in its row, passes true here. A preview sharing a row
        // with other items passes false.
        SlideWidgetType.PreviewArea -> SlidePreviewAreaWidget(
            fillWidth = stacked,
            host = host,
            classicLayout = intrinsic || fillsZone,
            previewDraw = widget.previewDraw,
            fanAlignment = anchor.toFanAlignment(),
            elementStyle = widgetInstance.style,
            // Only the zone-filling preview owns the zone's size here.
            modifier = if (fillsZone) filledModifier else wrappedModifier,
        )
        // These types draw nothing here.
        SlideWidgetType.GameLogo,
        SlideWidgetType.GameTitle,
        SlideWidgetType.Achievements,
        SlideWidgetType.Details -> Unit
    }
}

/**
 * Renders one unresolved item as a placeholder box in the row slot.
 *
 * Dashed, semi-transparently filled rounded rectangle in the theme's primary colour, the element
 * label and a human-readable reason line. Its size floor comes from [placeholderFloor].
 */
@Composable
private fun SlidePlaceholderWidget(
    widget: SlideWidgetInstance,
    reason: SlidePlaceholderReason,
    stacked: Boolean,
    modifier: Modifier = Modifier,
) {
    val kind = widget.elementKind
    val accent = MaterialTheme.colorScheme.primary
    val cornerRadius = dimensionResource(R.dimen.slide_layout_editor_placeholder_corner)
    val shape = RoundedCornerShape(cornerRadius)
    val strokeWidth = dimensionResource(R.dimen.slide_layout_editor_placeholder_stroke)
    val density = LocalDensity.current
    // The dash pattern is converted from dp to px outside the draw scope.
    val dashIntervals = floatArrayOf(
        density.run { dimensionResource(R.dimen.slide_layout_editor_placeholder_dash).toPx() },
        density.run { dimensionResource(R.dimen.slide_layout_editor_placeholder_dash_gap).toPx() },
    )
    // The stroke width and dash intervals are fixed pixel values captured by the draw lambda, so a
    // density change is picked up only when this composes again.
    val strokePx = density.run { strokeWidth.toPx() }

    // The floor is applied first, so the fill and the outline are drawn at the floor or slot size.
    // Clipping comes after drawBehind, so it shapes only the text content, not the dashed outline.
    val placeholderModifier = modifier
        .then(placeholderFloor(widget, stacked))
        .drawBehind {
            val radiusPx = cornerRadius.toPx()
            drawRoundRect(
                color = accent.copy(alpha = PLACEHOLDER_FILL_ALPHA),
                cornerRadius = CornerRadius(radiusPx, radiusPx),
            )
            drawRoundRect(
                color = accent.copy(alpha = PLACEHOLDER_OUTLINE_ALPHA),
                cornerRadius = CornerRadius(radiusPx, radiusPx),
                style = Stroke(
                    width = strokePx,
                    pathEffect = PathEffect.dashPathEffect(dashIntervals),
                ),
            )
        }
        .clip(shape)
        // Inner padding only; the outer size comes from the slot or the floor above.
        .padding(
            horizontal = dimensionResource(R.dimen.slide_layout_editor_placeholder_padding_horizontal),
            vertical = dimensionResource(R.dimen.slide_layout_editor_placeholder_padding_vertical),
        )

    // Two-line stack: element label, then the secondary reason line.
    Box(placeholderModifier, contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(kind.labelRes),
                color = Color.White,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium,
            )
            Text(
                text = stringResource(reason.labelRes),
                color = Color.White.copy(alpha = PLACEHOLDER_REASON_ALPHA),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * The placeholder's size floor: a zone-filling item fills its zone, a sized item takes its live
 * size from the canvas metrics, and a natural-sized item gets a per-type floor (the label minimum
 * for text-like items).
 */
@Composable
private fun placeholderFloor(widget: SlideWidgetInstance, stacked: Boolean): Modifier {
    val minimum = Modifier.sizeIn(
        minWidth = dimensionResource(R.dimen.slide_layout_editor_placeholder_text_min_width),
        minHeight = dimensionResource(R.dimen.slide_layout_editor_placeholder_text_min_height),
    )
    return when {
        // This check runs first, so a zone-filling item fills its zone whatever its other sizing
        // says.
        widget.sizing.fillsZone -> Modifier.fillMaxSize() // The zone fill owns the frame.
        // Every sizing other than Natural that does not fill the zone, including Intrinsic, takes
        // the fixed per-kind size from the canvas metrics.
        widget.sizing != SlideItemSizing.Natural -> {
            val kind = widget.elementKind
            val size = LocalSlideCanvasMetrics.current.sizes.sizeOf(kind)
            Modifier.size(width = size.width, height = size.height)
        }
        else -> when (widget.type) {
            SlideWidgetType.Title,
            SlideWidgetType.GameLogo,
            SlideWidgetType.GameTitle,
            SlideWidgetType.Achievements,
            SlideWidgetType.Details,
            -> minimum
            SlideWidgetType.Logo,
            SlideWidgetType.Icon,
            -> with(SlideLayoutMetrics.imageForegroundSize(expanded = false)) {
                // The floor uses the non-filling image size, because a filling image was already
                // handled by the fillsZone branch.
                Modifier.size(width = maxWidth, height = maxHeight)
            }
            SlideWidgetType.PreviewArea -> {
                val preview = SlideLayoutMetrics.previewSize()
                // A stacked preview spans the full row width. A preview beside other items gets
                // one card's width.
                if (stacked) Modifier.fillMaxWidth().height(preview.maxHeight)
                else Modifier.size(preview.cardWidth, preview.maxHeight)
            }
        }
    }
}

/**
 * Paints a gradient backdrop from one canvas edge so light text widgets stay legible. [opacity]
 * is applied as the gradient's alpha when drawing.
 */
@Composable
fun BoxScope.SlideScrimLayer(scrim: SlideScrim, opacity: () -> Float = { 1f }) {
    // The brush is rebuilt only when the scrim changes. Opacity is a lambda read during drawing,
    // so animating it redraws without recomposing.
    val gradient = remember(scrim) {
        val colors = listOf(Color.Black.copy(alpha = scrim.strength.alpha), Color.Transparent)
        when (scrim.edge) {
            SlideScrimEdge.Start -> Brush.horizontalGradient(colors)
            // The list is reversed so the opaque black sits on the anchored edge and fades to
            // transparent toward the canvas centre.
            SlideScrimEdge.End -> Brush.horizontalGradient(colors.reversed())
            SlideScrimEdge.Top -> Brush.verticalGradient(colors)
            SlideScrimEdge.Bottom -> Brush.verticalGradient(colors.reversed())
        }
    }
    val edgeAlignment = when (scrim.edge) {
        SlideScrimEdge.Start -> Alignment.CenterStart
        SlideScrimEdge.End -> Alignment.CenterEnd
        SlideScrimEdge.Top -> Alignment.TopCenter
        SlideScrimEdge.Bottom -> Alignment.BottomCenter
    }
    // Cover the anchored strip edge-to-edge and fall off to transparent across its thickness.
    val strip = if (scrim.edge == SlideScrimEdge.Start || scrim.edge == SlideScrimEdge.End) {
        // drawFraction is a share of the canvas's width for side edges and of its height for top
        // and bottom edges. For example, 0.4 on a 960dp-wide canvas gives a 384dp strip.
        Modifier.fillMaxHeight().fillMaxWidth(scrim.drawFraction)
    } else {
        Modifier.fillMaxWidth().fillMaxHeight(scrim.drawFraction)
    }
    // The alignment puts the strip against its edge inside the canvas Box, which is why this needs
    // a BoxScope receiver.
    Box(Modifier.align(edgeAlignment).then(strip).drawBehind { drawRect(gradient, alpha = opacity()) })
}

private fun SlideAnchor.toAlignment(): Alignment = when (this) {
    SlideAnchor.TopCenter -> Alignment.TopCenter
    SlideAnchor.CenterStart -> Alignment.CenterStart
    SlideAnchor.Center -> Alignment.Center
    SlideAnchor.CenterEnd -> Alignment.CenterEnd
    SlideAnchor.BottomCenter -> Alignment.BottomCenter
}

/** The vertical slice of the anchor the preview fan needs. */
private fun SlideAnchor.toFanAlignment(): FanVerticalAlignment = when (this) {
    SlideAnchor.TopCenter -> FanVerticalAlignment.Top
    // The fan has no horizontal notion, so the start, centre and end anchors all collapse to
    // Center.
    SlideAnchor.CenterStart, SlideAnchor.Center, SlideAnchor.CenterEnd -> FanVerticalAlignment.Center
    SlideAnchor.BottomCenter -> FanVerticalAlignment.Bottom
}

/** Stacking follows the same centre line its anchor declares: a centred zone packs centred. */
private fun SlideAnchor.toVerticalArrangement(): Arrangement.Vertical = when (this) {
    SlideAnchor.TopCenter -> Arrangement.Top
    SlideAnchor.CenterStart, SlideAnchor.Center, SlideAnchor.CenterEnd -> Arrangement.Center
    SlideAnchor.BottomCenter -> Arrangement.Bottom
}

/** Start- and end-anchored zones align their rows to that side; all others centre them. */
private fun SlideAnchor.toHorizontalAlignment(): Alignment.Horizontal = when (this) {
    SlideAnchor.TopCenter, SlideAnchor.Center, SlideAnchor.BottomCenter -> Alignment.CenterHorizontally
    SlideAnchor.CenterStart -> Alignment.Start
    SlideAnchor.CenterEnd -> Alignment.End
}

/** Resolves an icon item's variant to the image URI to render from this host. */
private fun SlideWidgetHost.iconUriFor(variant: SlideWidgetVariant): String? =
    when (variant) {
        // Falls back to the logo when the host has no icon.
        SlideWidgetVariant.IconOrLogo -> iconUri ?: logoUri
        else -> iconUri
    }
