/*
 * Outcome of adding a canvas element: either the placed element, or no space for it.
 */
package com.obnelia.launcher.ui.home.slidelayout.editor

import com.obnelia.launcher.ui.home.slidelayout.SlideCanvasElement

sealed interface SlideCanvasAddResult {
    data class Placed(val element: SlideCanvasElement) : SlideCanvasAddResult
    data object NoSpace : SlideCanvasAddResult
}
