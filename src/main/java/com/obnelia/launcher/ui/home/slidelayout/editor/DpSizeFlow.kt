package com.obnelia.launcher.ui.home.slidelayout.editor

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpSize
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps each value of [source] to a [DpSize], converting pixels with [density]. */
internal class DpSizeFlow constructor(
    private val source: Flow<Any?>,
    private val density: Density,
) : Flow<DpSize> {
    override suspend fun collect(collector: FlowCollector<DpSize>) {
        // Each call to collect starts a new collection of source and converts values one by one as
        // they arrive.
        source.collect(DpSizeMapCollector(collector, density))
    }
}
