package com.obnelia.launcher.ui.home.slidelayout

/**
 * The editable canvas: a discrete 48×24 grid of design-time cells that
 * [SlideCanvasCompiler] lowers to the layout the board renders.
 */
internal object SlideCanvas {

    /** Design-time grid width. */
    const val COLUMNS = 48

    /** Design-time grid height. */
    const val ROWS = 24

    /** The smallest box, per axis, a boxed element can be left in. */
    const val MIN_BOX_CELLS = 2

    /** The covers block's default footprint. */
    const val COVERS_DEFAULT_COLUMNS = 24
    /**
     * At 24 columns the default covers box spans half the grid width.
     */
    const val COVERS_DEFAULT_ROWS = 15

    /** The covers block's minimum footprint. */
    const val COVERS_MIN_COLUMNS = 18
    const val COVERS_MIN_ROWS = 11

    /** The last-played block's default height. */
    const val LAST_PLAYED_DEFAULT_ROWS = 5

    /** The last-played block's size limits. */
    const val LAST_PLAYED_MIN_COLUMNS = 12
    const val LAST_PLAYED_MIN_ROWS = 4
    /**
     * Half the grid height: 24 / 2 = 12 rows.
     */
    const val LAST_PLAYED_MAX_ROWS = ROWS / 2

    /** The last-played block's minimum footprint in portrait. */
    const val LAST_PLAYED_PORTRAIT_MIN_COLUMNS = 6
    /**
     * This is derived from the maximum so the two move together: 12 - 3 = 9 rows.
     */
    const val LAST_PLAYED_PORTRAIT_MIN_ROWS = LAST_PLAYED_MAX_ROWS - 3
}
