package com.obnelia.launcher.ui.home.browse

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards a touch-ownership change to [report] and to the current camera's
 * onTouchOwnershipChanged callback, if any.
 */
private class BrowseTouchReporter(
    private val report: (Boolean) -> Unit,
    private val camera: State<BrowseCameraBinding?>,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        report(value)
        // Read per emission; a null camera or callback skips only this forward, after report has
        // run.
        camera.value?.onTouchOwnershipChanged?.invoke(value)
    }
}
