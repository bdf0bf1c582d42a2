/*
 * Routes one stick value flow so that only the most recently attached open layer, or the base flow
 * when no layer is attached, sees live values; every other flow sees 0f. Layers get ids from a
 * counter held under the lock. Attach and close push or remove those ids on a state flow that each
 * routed flow combines with the source.
 */
package com.obnelia.launcher.ui.modifiers

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

class RightStickScrollRouter(
    private val source: Flow<Float>
) {
    private val lock = Any()
    private var nextLayerId = 0L
    /**
     * Attached ids in attach order, with the last one receiving values; the list is replaced
     * rather than mutated, so the combine sees each change.
     */
    private val activeLayerIds = MutableStateFlow<List<Long>>(emptyList())

    /**
     * Matches only an empty stack, because lastOrNull() is then null.
     */
    val baseEvents: Flow<Float> = routedEvents(null)

    fun createLayer(): RightStickScrollLayer {
        // Post-increment under the lock gives ids 0, 1, 2… with none repeated.
        val id = synchronized(lock) { nextLayerId++ }
        return RightStickScrollLayer(
            events = routedEvents(id),
            onAttach = { attach(id) },
            onClose = { close(id) }
        )
    }

    // Only the topmost attached layer (or the base, when no layer is attached) receives values.
    private fun routedEvents(layerId: Long?): Flow<Float> =
        combine(source, activeLayerIds) { value, stack ->
            if (stack.lastOrNull() == layerId) value else 0f
        }.distinctUntilChanged()

    private fun attach(id: Long) {
        synchronized(lock) {
            // A repeated attach is a no-op, so an id stays at its first position.
            if (id !in activeLayerIds.value) {
                activeLayerIds.value = activeLayerIds.value + id
            }
        }
    }

    private fun close(id: Long) {
        synchronized(lock) {
            // Closing a lower layer leaves the top in place; for example, [0, 1] with 0 closed
            // becomes [1].
            if (id in activeLayerIds.value) {
                activeLayerIds.value = activeLayerIds.value - id
            }
        }
    }
}
