package com.obnelia.launcher.ui.home.slidelayout

/**
 * The default canvas document for a game's slide on the wall, and the default box size of each
 * element kind.
 */
internal object WallGameCanvasDefaults {

    /**
     * Header spans columns 8..40 and rows 0..10; panels start at row 14, Achievements at columns
     * 0..23 and Details at 25..48, leaving a two-column gap.
     */
    fun document(): SlideCanvasDocument = SlideCanvasDocument(
        elements = listOf(
            element(SlideElementKind.GameLogo, HEADER_COLUMN, row = 0),
            element(SlideElementKind.Achievements, column = 0, PANEL_ROW),
            element(SlideElementKind.Details, DETAILS_COLUMN, PANEL_ROW),
        ),
    )

    /**
     * GameTitle shares the header box even though the default document places only the logo.
     */
    fun box(kind: SlideElementKind): SlideEnvelope = when (kind) {
        SlideElementKind.GameLogo,
        SlideElementKind.GameTitle -> SlideEnvelope(HEADER_COLUMNS, HEADER_ROWS)
        else -> SlideEnvelope(PANEL_COLUMNS, PANEL_ROWS)
    }

    /** Smallest size, in grid cells, of a panel. */
    const val PANEL_MIN_COLUMNS = 12
    const val PANEL_MIN_ROWS = 6

    private const val HEADER_COLUMN = 8
    private const val PANEL_ROW = 14
    private const val DETAILS_COLUMN = 25
    private const val HEADER_COLUMNS = 32
    private const val HEADER_ROWS = 10
    private const val PANEL_COLUMNS = 23
    private const val PANEL_ROWS = 10

    /**
     * Sizes come from box, so default elements always match box(kind).
     */
    private fun element(kind: SlideElementKind, column: Int, row: Int): SlideCanvasElement {
        val size = box(kind)
        return SlideCanvasElement(kind, column, row, size.columns, size.rows)
    }
}
