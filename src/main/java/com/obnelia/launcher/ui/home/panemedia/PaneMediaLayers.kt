/*
 * Bundles three independent flags, one per pane media layer: cover, screenshot/video, logo.
 */
package com.obnelia.launcher.ui.home.panemedia

data class PaneMediaLayers(val cover: Boolean, val screenshotVideo: Boolean, val logo: Boolean)
