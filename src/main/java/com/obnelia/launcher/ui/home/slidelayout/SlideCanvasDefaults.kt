/*
 * Builds a starting canvas document from launcher settings, with one entry point for the
 * platform-card settings types and one for the Wall Home ones. Each entry point turns its
 * foreground setting into an identity kind and its preview setting into a preview kind, where null
 * leaves that element out. It then hands both kinds to arrangement. The identity element goes on
 * row 1 and the preview element sits on the grid's bottom edge, both centred across the columns.
 * The reference variants are the Preview arrangement with a default shadow added.
 */
package com.obnelia.launcher.ui.home.slidelayout

import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.WallPlatformForeground
import com.obnelia.launcher.ui.home.WallPlatformPreviewMode

/**
 * Seeds a [SlideCanvasDocument] from the user's layout settings: an optional
 * identity element (logo, icon or name) and an optional preview element
 * (covers or last played) along the bottom.
 */
internal object SlideCanvasDefaults {

    /** The row the logo/icon/name element is placed on. */
    private const val IDENTITY_ROW = 1

    /**
     * With the default arguments, the result holds a covers element along the bottom plus the
     * identity element, if there is one.
     */
    fun default(
        foreground: PlatformCardForeground,
        previewArea: SlidePreviewAreaMode = SlidePreviewAreaMode.Preview,
        metrics: SlideCanvasMetrics = SlideCanvasMetrics.reference,
    ): SlideCanvasDocument {
        val identityKind =
            when (foreground) {
                PlatformCardForeground.Logo -> SlideElementKind.Logo
                PlatformCardForeground.Icon -> SlideElementKind.Icon
                PlatformCardForeground.Title -> SlideElementKind.Name
                // Hide yields null, which leaves the identity element out of the document
                // entirely.
                PlatformCardForeground.Hide -> null
            }
        return arrangement(
            identityKind = identityKind,
            previewKind = previewAreaKind(previewArea),
            metrics = metrics,
        )
    }

    /** The Wall Home variant. */
    fun default(
        foreground: WallPlatformForeground,
        previewMode: WallPlatformPreviewMode = WallPlatformPreviewMode.Preview,
        metrics: SlideCanvasMetrics = SlideCanvasMetrics.reference,
    ): SlideCanvasDocument {
        val identityKind =
            when (foreground) {
                WallPlatformForeground.Logo -> SlideElementKind.Logo
                WallPlatformForeground.Icon -> SlideElementKind.Icon
                WallPlatformForeground.Title -> SlideElementKind.Name
                WallPlatformForeground.None -> null
            }
        return arrangement(
            identityKind = identityKind,
            previewKind =
                when (previewMode) {
                    WallPlatformPreviewMode.Preview -> SlideElementKind.Covers
                    WallPlatformPreviewMode.LastPlayed -> SlideElementKind.LastPlayed
                    WallPlatformPreviewMode.None -> null
                },
            metrics = metrics,
        )
    }

    /**
     * Maps the platform-card preview setting to the kind placed along the bottom; None yields no
     * preview element.
     */
    private fun previewAreaKind(area: SlidePreviewAreaMode): SlideElementKind? =
        when (area) {
            SlidePreviewAreaMode.Preview -> SlideElementKind.Covers
            SlidePreviewAreaMode.LastPlayed -> SlideElementKind.LastPlayed
            SlidePreviewAreaMode.None -> null
        }

    /**
     * Combines the two optional kinds into a document; when both are null the document has no
     * elements.
     */
    private fun arrangement(
        identityKind: SlideElementKind?,
        previewKind: SlideElementKind?,
        metrics: SlideCanvasMetrics,
    ): SlideCanvasDocument {
        val preview = previewKind?.let { alongTheBottom(it, metrics) }
        val identity =
            identityKind?.let {
                // expanded is true only when no preview element is placed, so a boxed identity
                // kind then gets its expanded default box.
                element(it, row = IDENTITY_ROW, metrics, expanded = previewKind == null)
            }
        // Identity comes first, and the identity kinds (Logo, Icon, Name) never match the preview
        // kinds (Covers, LastPlayed), so both elements survive the compiler's first-of-each-kind
        // filter.
        return SlideCanvasDocument(elements = listOfNotNull(identity, preview))
    }

    /** Places the element centred horizontally against the bottom edge of the grid. */
    private fun alongTheBottom(
        kind: SlideElementKind,
        metrics: SlideCanvasMetrics,
    ): SlideCanvasElement {
        // Boxed kinds use their regular default box, never the expanded one; unboxed kinds are
        // positioned by their envelope and carry null box sizes.
        val boxed = metrics.defaultBox(kind).takeIf { kind.isBoxed }
        val drawn = boxed ?: metrics.envelope(kind)
        // The row puts the bottom edge on the grid's last row: a 5-row drawing starts at row 19 of
        // 24, and anything taller than the grid is pinned at row 0.
        return SlideCanvasElement(
            kind = kind,
            column = centred(drawn.columns),
            row = (SlideCanvas.ROWS - drawn.rows).coerceAtLeast(0),
            boxColumns = boxed?.columns,
            boxRows = boxed?.rows,
        )
    }

    /** The default arrangement with a covers preview and a default shadow. */
    fun reference(
        foreground: WallPlatformForeground,
        metrics: SlideCanvasMetrics = SlideCanvasMetrics.reference,
    ): SlideCanvasDocument =
        default(foreground, WallPlatformPreviewMode.Preview, metrics)
            .copy(shadow = SlideShadow())

    /**
     * Platform-card counterpart of the Wall Home reference: the Preview arrangement with a default
     * SlideShadow.
     */
    fun reference(
        foreground: PlatformCardForeground,
        metrics: SlideCanvasMetrics = SlideCanvasMetrics.reference,
    ): SlideCanvasDocument =
        default(foreground, SlidePreviewAreaMode.Preview, metrics)
            .copy(shadow = SlideShadow())

    private fun element(
        kind: SlideElementKind,
        row: Int,
        metrics: SlideCanvasMetrics,
        expanded: Boolean = false,
    ): SlideCanvasElement {
        val base = metrics.envelope(kind)
        // For unboxed kinds the box is discarded and the envelope's width is used for centring
        // instead.
        val box = metrics.defaultBox(kind, expanded).takeIf { kind.isBoxed }
        return SlideCanvasElement(
            kind = kind,
            column = centred((box ?: base).columns),
            row = row,
            boxColumns = box?.columns,
            boxRows = box?.rows,
        )
    }

    /**
     * Width 24 gives (48 - 24) / 2 = 12; odd remainders round down, so width 13 starts at 17 with
     * one spare column on the right, and widths over 48 clamp to 0.
     */
    private fun centred(columns: Int): Int =
        ((SlideCanvas.COLUMNS - columns) / 2).coerceAtLeast(0)
}
