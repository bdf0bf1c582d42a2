package com.obnelia.launcher.ui.home.quickoptions

/** Vertical bounds of a rendered row. */
data class QuickOptionRevealBounds(val top: Float, val bottom: Float)
