/*
 * Listens to interaction events and sets a shared boolean state to true when a drag begins; it
 * only ever writes true, so the state's owner must reset it.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Marks the list as user-dragged when a drag interaction starts. */
private class DragStartCollector(
    private val userDragged: MutableState<Boolean>,
) : FlowCollector<Interaction> {

    /**
     * Only DragInteraction.Start sets the flag. Stop, Cancel and other interactions are ignored,
     * so the flag stays true after the drag ends.
     */
    override suspend fun emit(value: Interaction) {
        if (value is DragInteraction.Start) {
            userDragged.value = true
        }
    }
}
