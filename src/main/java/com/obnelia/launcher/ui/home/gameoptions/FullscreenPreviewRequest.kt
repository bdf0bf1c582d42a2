/*
 * Pairs a URI string with a flag saying whether it is video.
 */
package com.obnelia.launcher.ui.home.gameoptions

internal data class FullscreenPreviewRequest(
    val uri: String,
    val isVideo: Boolean,
)
