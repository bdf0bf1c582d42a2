/*
 * Forwards only true values from an upstream Boolean flow to the wrapped collector, dropping every
 * false.
 */
package com.obnelia.launcher.ui.home.background

import kotlinx.coroutines.flow.FlowCollector

private class FloatingCoversFilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(true)
    }
}
