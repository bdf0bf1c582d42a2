/*
 * Holds one element's width and height in density-independent pixels.
 */
package com.obnelia.launcher.ui.home.slidelayout

import androidx.compose.ui.unit.Dp

data class SlideElementSize(val width: Dp, val height: Dp)
