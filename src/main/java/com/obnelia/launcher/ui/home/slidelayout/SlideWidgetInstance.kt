/*
 * Pairs a widget kind with its variant, sizing and style, which default to Auto, Natural and
 * Cover.
 */
package com.obnelia.launcher.ui.home.slidelayout

data class SlideWidgetInstance(
    val type: SlideWidgetType,
    val variant: SlideWidgetVariant = SlideWidgetVariant.Auto,
    val sizing: SlideItemSizing = SlideItemSizing.Natural,
    val style: SlideElementStyle = SlideElementStyle.Cover,
)
