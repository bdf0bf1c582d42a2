package com.obnelia.launcher.ui.home.strategies

/** LIST title height metrics, in pixels. */
internal data class ListSlotTitleMetrics(
    val lines: Int,
    val drawnHeightPx: Float,
    val extraRowHeightPx: Float,
    val plateMinContentHeightPx: Float,
)
