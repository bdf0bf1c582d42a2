/*
 * Describes one aspect ratio choice with full and short label resource ids.
 */
package com.obnelia.launcher.ui.home

data class PlatformAspectRatioOption(
    val labelResId: Int,
    val shortLabelResId: Int,
    val ratio: Float,
)
