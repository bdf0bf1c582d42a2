package com.obnelia.launcher.ui.home

/**
 * Size of the front-face foreground as fractions of the card size.
 */
data class PlatformFrontFaceForegroundBox(
    val widthFraction: Float,
    val heightFraction: Float
)
