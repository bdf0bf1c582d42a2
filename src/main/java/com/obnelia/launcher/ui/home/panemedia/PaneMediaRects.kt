package com.obnelia.launcher.ui.home.panemedia

/** Resolved rects: the union of all slots plus each slot's own rect. */
data class PaneMediaRects(
    val union: PaneRect,
    val centerpiece: PaneRect,
    val cover: PaneRect?,
    val logo: PaneRect?,
)
