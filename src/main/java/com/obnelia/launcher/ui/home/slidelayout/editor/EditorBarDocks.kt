package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.ui.geometry.Rect

/** The bar's rects for each dock: [bottom] and [top]. */
data class EditorBarDocks(
    val bottom: Rect,
    val top: Rect,
)
