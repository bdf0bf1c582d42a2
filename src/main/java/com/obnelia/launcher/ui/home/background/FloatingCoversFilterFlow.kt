package com.obnelia.launcher.ui.home.background

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the `true` values of [source]. */
internal class FloatingCoversFilterFlow(
    private val source: Flow<Boolean>,
) : Flow<Boolean> {
    /**
     * Each collect starts a fresh collection of source, with every false value dropped.
     */
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(FloatingCoversFilterCollector(collector))
    }
}
