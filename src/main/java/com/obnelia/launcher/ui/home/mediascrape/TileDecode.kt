package com.obnelia.launcher.ui.home.mediascrape

/** Decoded tile bitmap dimensions in pixels and key suffix. */
internal data class TileDecode(val widthPx: Int, val heightPx: Int, val keySuffix: String)
