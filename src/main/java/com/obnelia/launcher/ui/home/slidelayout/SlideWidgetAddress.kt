package com.obnelia.launcher.ui.home.slidelayout

/** The zone, row and item a widget sits at. */
data class SlideWidgetAddress(val zone: Int, val row: Int, val item: Int)
