package com.obnelia.launcher.ui.home.slidelayout

/**
 * The grid-based canvas document: which elements the slide draws, where on
 * the grid each one sits, how each is aligned, and the page-wide shadow.
 *
 * **Present = in the list, absent = hidden**: there is no `visible` flag.
 */
data class SlideCanvasDocument(
    /** The grid schema this document was authored against. */
    val schema: Int = SCHEMA_VERSION,
    /** The visible elements. */
    val elements: List<SlideCanvasElement> = emptyList(),
    /** Page-wide shadow override; `null` when none is set. */
    val shadow: SlideShadow? = null,
) {
    /** The element of a kind, or `null` when it is hidden (absent from the list). */
    internal fun elementFor(kind: SlideElementKind): SlideCanvasElement? =
        elements.firstOrNull { it.kind == kind }

    companion object {
        /**
         * Default for [schema] on new documents; a document keeps the value it was authored
         * against, so this may differ from what a loaded document carries.
         */
        const val SCHEMA_VERSION = 4
    }
}
