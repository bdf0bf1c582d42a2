/*
 * Passes each map of platform appearances straight on to a wrapped FlowCollector, unchanged and in
 * arrival order.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards each emitted appearance map to the downstream collector.
 */
internal class HomeViewModelEffectiveAppearance31<T>(val downstream: FlowCollector<Map<String, EffectivePlatformAppearance>>): FlowCollector<Map<String, EffectivePlatformAppearance>> {
    /**
     * Suspends until the downstream collector has handled the value, so a slow downstream also
     * slows the upstream emitter.
     */
    override suspend fun emit(value: Map<String, EffectivePlatformAppearance>) {
        downstream.emit(value)
    }
}
