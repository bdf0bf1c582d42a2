package com.obnelia.launcher.ui.home.viewmodels

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Combines the given flows into a flow of their latest values as a list.
 */
internal class HomeViewModelObserveBackgroundMediaSettingsCombine(private val flows: Array<Flow<Any?>>): Flow<List<Any?>> {
    override suspend fun collect(collector: FlowCollector<List<Any?>>) {
        // Emits nothing until every flow has emitted once; list order matches the flows array.
        combine(*flows) { values -> values.toList() }.collect(collector)
    }
}
