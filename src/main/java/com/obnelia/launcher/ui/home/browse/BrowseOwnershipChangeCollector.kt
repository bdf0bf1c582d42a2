package com.obnelia.launcher.ui.home.browse

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reports each change of the motion owner to [BrowseProbe], skipping repeats of the
 * previous owner.
 */
private class BrowseOwnershipChangeCollector(
    private val previous: Ref.ObjectRef<BrowseMotionOwner>,
    private val probeView: String,
) : FlowCollector<BrowseMotionOwner> {
    override suspend fun emit(value: BrowseMotionOwner) {
        // An owner equal to the last one is neither reported nor stored, so repeats are dropped.
        if (value == previous.element) return
        BrowseProbe.onOwnershipChanged(probeView, from = previous.element, to = value)
        // Stored after reporting, so the probe receives the old owner as previous.
        previous.element = value
    }
}
