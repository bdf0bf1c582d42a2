package com.obnelia.launcher.ui.home.slidelayout

/**
 * Lowers a [SlideCanvasDocument] to a [SlideLayout]: every element becomes its
 * own zone holding a single widget instance, and the document's shadow becomes
 * [SlideLayout.scrim].
 */
internal object SlideCanvasCompiler {

    /**
     * Zones come out in the document order of each kind's first element. A document with no shadow
     * yields a null scrim.
     */
    fun compile(
        document: SlideCanvasDocument,
        metrics: SlideCanvasMetrics = SlideCanvasMetrics.reference,
    ): SlideLayout {
        // Duplicates of a kind are dropped before anything else, so later elements of the same
        // kind never reach a zone.
        val elements = renderable(document, metrics)
        // Any placed LastPlayed element switches the Covers zone to the fan variant, whatever
        // their positions.
        val lastPlayedPlaced = elements.any { it.kind == SlideElementKind.LastPlayed }
        val scrim = document.shadow?.let { scrim(it) }
        return SlideLayout(
            scrim,
            elements.map { zoneFor(it, metrics, lastPlayedPlaced) },
        )
    }

    /** The scrim a canvas shadow compiles to. */
    fun scrim(shadow: SlideShadow): SlideScrim =
        SlideScrim(
            edge = shadow.edge,
            extent = shadow.clampedExtent.toFloat() / shadow.axisCells,
            strength = shadow.strength,
        )

    /**
     * The canvas contents that can be lowered: the first element of each kind,
     * mapped onto the canvas.
     */
    internal fun renderable(
        document: SlideCanvasDocument,
        metrics: SlideCanvasMetrics,
    ): List<SlideCanvasElement> =
        document.elements
            .distinctBy { it.kind }
            .map(metrics::ontoCanvas)

    /** The zone an element occupies, holding a single row with its instance. */
    private fun zoneFor(
        element: SlideCanvasElement,
        metrics: SlideCanvasMetrics,
        lastPlayedPlaced: Boolean,
    ): SlideZone {
        // The element's column and row give the origin. The envelope gives the size, and both are
        // converted to fractions of the canvas.
        val boxed = metrics.envelope(element)
        val rect = metrics.fractionsOf(element.column, element.row, boxed)
        return SlideZone(
            left = rect.left,
            top = rect.top,
            width = rect.width,
            height = rect.height,
            align = anchorFor(element),
            inset = SlideInset.None,
            rows = listOf(
                SlideRow(
                    spacingBefore = SlideGap.None,
                    items = listOf(
                        instanceFor(element, lastPlayedPlaced),
                    ),
                ),
            ),
        )
    }

    /** Maps the element's alignment onto its kind's alignment axis. */
    private fun anchorFor(element: SlideCanvasElement): SlideAnchor {
        // SlideEnvelopes normalises the requested alignment for this kind before it is mapped to
        // an anchor.
        val align = SlideEnvelopes.alignment(element.kind, element.align)
        return when (element.kind.alignAxis) {
            // Kinds without an alignment axis are always centred, whatever their align value
            // holds.
            null -> SlideAnchor.Center
            SlideAlignAxis.Horizontal -> when (align) {
                SlideElementAlign.Start -> SlideAnchor.CenterStart
                SlideElementAlign.Center -> SlideAnchor.Center
                SlideElementAlign.End -> SlideAnchor.CenterEnd
            }
            SlideAlignAxis.Vertical -> when (align) {
                SlideElementAlign.Start -> SlideAnchor.TopCenter
                SlideElementAlign.Center -> SlideAnchor.Center
                SlideElementAlign.End -> SlideAnchor.BottomCenter
            }
        }
    }

    /**
     * The type comes from the kind. The style is passed through SlideEnvelopes for the kind, and
     * the variant depends on whether last played is also placed.
     */
    private fun instanceFor(
        element: SlideCanvasElement,
        lastPlayedPlaced: Boolean,
    ): SlideWidgetInstance =
        SlideWidgetInstance(
            type = element.kind.type,
            variant = variantFor(element.kind, lastPlayedPlaced),
            sizing = sizingFor(element.kind),
            style = SlideEnvelopes.style(element.kind, element.style),
        )

    /** Covers switch to the fan when a last-played element is placed too. */
    private fun variantFor(
        kind: SlideElementKind,
        lastPlayedPlaced: Boolean,
    ): SlideWidgetVariant =
        when (kind) {
            SlideElementKind.Covers ->
                if (lastPlayedPlaced) SlideWidgetVariant.Fan else SlideWidgetVariant.Auto
            else -> kind.variant
        }

    /** Boxed kinds fill their zone; the others keep their own size. */
    private fun sizingFor(kind: SlideElementKind): SlideItemSizing =
        if (kind.isBoxed) SlideItemSizing.FillZone else SlideItemSizing.Intrinsic
}
