package com.obnelia.launcher.ui.home.slidelayout

/** Stable issue shorthand for document problems. */
enum class SlideCanvasIssueCode {
    /** No visible element: nothing to paint. */
    NothingToRender,

    /** Two visible elements of the same kind (elements are unique by kind). */
    DuplicateElement,

    /** The box does not fit on the canvas at its place. */
    OffCanvas,

    /** Two visible elements' boxes cover a common cell. */
    Overlap,

    /** A cell lies outside the grid. */
    CellOutOfGrid,

    /** A [SlideElementAlign] on a fixed element. */
    AlignOnFixedElement,

    /** A [SlideElementStyle] on an element that has no styled surface. */
    StyleOnPlainElement,

    /** A [SlideShadow] extent outside its allowed range. */
    ShadowExtentOutOfRange,

    /** A kind this build does not know. */
    UnknownKind,

    /** Elements stored in the retired size-based format. */
    SizeRetired,
}
