package com.obnelia.launcher.ui.home.slidelayout

/**
 * One visible element's placement on the grid.
 *
 * [column]/[row] is the cell of the box's top-left corner. [boxColumns]/[boxRows]
 * hold an optional resize of the box and are null when none is set. [align] is
 * where the content paints inside its box, and [style] holds the element's
 * style overrides.
 *
 * The equality on this type is plain data equality; use [isSameElementAs]
 * for the identity test.
 */
data class SlideCanvasElement(
    val kind: SlideElementKind,
    val column: Int,
    val row: Int,
    val boxColumns: Int? = null,
    val boxRows: Int? = null,
    val align: SlideElementAlign = SlideElementAlign.Center,
    val style: SlideElementStyle = SlideElementStyle.Default,
) {
    /**
     * Same document entity: the kind is the identity, so two occurrences of one
     * kind are the same element regardless of position or other values.
     */
    fun isSameElementAs(other: SlideCanvasElement): Boolean = kind == other.kind
}
