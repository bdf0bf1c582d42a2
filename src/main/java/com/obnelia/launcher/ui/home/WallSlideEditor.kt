/*
 * Carries one wall's slide editor state: an optional session, measured widget bounds, a mutable
 * slide-bounds holder, and callbacks that accept bounds or null.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.ui.home.slidelayout.SlideWidgetAddress
import com.obnelia.launcher.ui.home.slidelayout.editor.SlideCanvasEditorSession

internal class WallSlideEditor(
    val editingThisWall: Boolean,
    val session: SlideCanvasEditorSession?,
    val widgetBounds: Map<SlideWidgetAddress, Rect>,
    val slideBounds: MutableState<Rect?>,
    val widgetBoundsSink: (SlideWidgetAddress, Rect?) -> Unit,
    val slideBoundsSink: (Rect?) -> Unit,
)
