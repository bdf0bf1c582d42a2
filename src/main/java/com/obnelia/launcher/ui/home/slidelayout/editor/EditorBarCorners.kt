package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.ui.unit.Dp

/**
 * The bar's corner sizes. [top] is one value for both top corners;
 * [bottom] likewise.
 */
data class EditorBarCorners(val top: Dp, val bottom: Dp)
