/*
 * Turns the pager's interaction stream into a flag: each DragInteraction.Start sets userDragged to
 * true.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.flow.FlowCollector

/** Flips [userDragged] true when a drag on the pager starts. */
internal class ContentDragStateCollector(
    private val userDragged: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    override suspend fun emit(value: Interaction) {
        // Stop and Cancel are ignored, so the flag stays true until a programmatic scroll clears
        // it.
        if (value is DragInteraction.Start) userDragged.value = true
    }
}
