package com.obnelia.launcher.ui.home.slidelayout

/** One row of a zone: its widgets in order, the gap before the row and the gap between items. */
data class SlideRow(
    val spacingBefore: SlideGap = SlideGap.Auto,
    val itemGap: SlideGap = SlideGap.Auto,
    val items: List<SlideWidgetInstance> = emptyList(),
)
