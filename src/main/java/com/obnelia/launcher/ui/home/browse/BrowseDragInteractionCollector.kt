package com.obnelia.launcher.ui.home.browse

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects drag interactions and routes a start to the ownership/runner
 * drag-start, a stop to drag-stop, and a cancel to drag-cancel; clears the run-active
 * flag whenever a drag begins.
 */
private class BrowseDragInteractionCollector(
    private val ownership: BrowseOwnership,
    private val runner: BrowseMotionRunner,
    private val currentOnRunActiveChanged: State<(Boolean) -> Unit>,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        // Interactions other than drag start, stop and cancel are ignored.
        when (value) {
            is DragInteraction.Start -> {
                // Ownership is told before the runner, and run-active is reported false on every
                // drag start.
                ownership.onDragStart()
                runner.onDragStarted()
                currentOnRunActiveChanged.value(false)
            }

            is DragInteraction.Stop -> {
                // Stop and cancel reach only ownership; run-active is left unchanged.
                ownership.onDragStopped()
            }

            is DragInteraction.Cancel -> {
                ownership.onDragCancelled()
            }

            else -> Unit
        }
    }
}
