package com.obnelia.launcher.ui.home.browse

import kotlinx.coroutines.flow.FlowCollector

/**
 * Reports native-scroll changes to [BrowseProbe] and tells ownership when the
 * native scroll has settled.
 */
private class BrowseScrollSettleCollector(
    private val probeView: String,
    private val ownership: BrowseOwnership,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Both start and stop of native scroll are reported.
        BrowseProbe.onNativeScrollChanged(probeView, inProgress = value)
        // Only false, meaning scrolling stopped, counts as settled.
        if (!value) ownership.onNativeScrollSettled()
    }
}
