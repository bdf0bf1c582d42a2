package com.obnelia.launcher.ui.home.browse

/**
 * Browse geometry handed to the driver: the selection outline's width in px.
 */
internal data class BrowsePipelineHandles(val outlineWidthPx: Float)
