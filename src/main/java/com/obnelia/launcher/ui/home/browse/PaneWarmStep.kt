package com.obnelia.launcher.ui.home.browse

/**
 * A hint for what to bias a pane prewarm toward: [warming] tells whether a pursuit is
 * in flight, and [paneAnchor] is the anchor to bias toward, or null for no bias.
 */
internal data class PaneWarmStep(val warming: Boolean, val paneAnchor: Int?)
