/*
 * Passes each fullscreen value the flow emits to the activity's applyFullscreenMode.
 */
package com.obnelia.launcher

import kotlinx.coroutines.flow.FlowCollector

internal class MainActivityFullscreenCollector(
    private val activity: MainActivity,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.applyFullscreenMode(value)
    }
}
