/*
 * Forwards to the wrapped collector only the true values it receives, dropping every false.
 */
package com.obnelia.launcher.ui.home.background

import kotlinx.coroutines.flow.FlowCollector

internal class FloatingCoversFilterCollector(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) collector.emit(value)
    }
}
