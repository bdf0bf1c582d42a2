package com.obnelia.launcher.ui.home.slidelayout

/** An envelope measured in grid columns and rows. */
data class SlideEnvelope(val columns: Int, val rows: Int)
