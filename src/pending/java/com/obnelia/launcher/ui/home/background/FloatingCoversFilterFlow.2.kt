/*
 * Wraps a Boolean flow so that each collection passes only true values downstream, by routing
 * upstream emissions through FloatingCoversFilterCollector.
 */
package com.obnelia.launcher.ui.home.background

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FloatingCoversFilterFlow(
    private val upstream: Flow<Boolean>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(FloatingCoversFilterCollector(collector))
    }
}
