package com.obnelia.launcher.ui.home

/**
 * Mutable holder for a wall view target.
 */
internal class WallPaneAdoptionHolder(var target: WallViewTarget)
