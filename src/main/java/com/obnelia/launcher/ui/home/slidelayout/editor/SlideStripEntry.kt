package com.obnelia.launcher.ui.home.slidelayout.editor

import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasElement
import com.obnelia.launcher.ui.home.slidelayout.SlideElementKind

/**
 * One row in the slide builder's element strip: a kind slot plus the element
 * currently placed in it. [placed] defaults to whether an element is present.
 */
data class SlideStripEntry(val kind: SlideElementKind?, val element: SlideCanvasElement?, val placed: Boolean = element != null) {
    /** True for a shadow entry, which has no kind. */
    val isShadow: Boolean get() = kind == null

    /**
     * Shadow entries pass placed explicitly, because the default derived from their null element
     * would always be false.
     */
    companion object {
        /** A shadow entry with neither kind nor element. */
        fun shadow(placed: Boolean) = SlideStripEntry(kind = null, element = null, placed = placed)
    }
}
