package com.obnelia.launcher.ui.home.browse

import java.lang.ref.WeakReference

/**
 * Registry of live [BrowseRepeatController]s, keyed by the object that hosts them (normally the
 * Activity), so that all controllers of one host can be reset together. Owners are held weakly;
 * entries whose owner was collected are dropped on the next [resetOwnedBy].
 */
object BrowseRepeatControllers {
    // Insertion-ordered; guarded by `this`.
    private val live = LinkedHashMap<BrowseRepeatController, WeakReference<Any>>()

    @Synchronized
    internal fun register(owner: Any, controller: BrowseRepeatController) {
        // Keyed by controller, so registering again replaces its owner. The owner is held weakly,
        // so the registry never keeps an Activity alive.
        live[controller] = WeakReference(owner)
    }

    @Synchronized
    internal fun unregister(controller: BrowseRepeatController) {
        live.remove(controller)
    }

    /**
     * Resets every controller registered against [owner] and drops the entries whose owner was
     * collected.
     */
    @Synchronized
    fun resetOwnedBy(owner: Any) {
        // An explicit iterator lets collected entries be removed while iterating.
        val iterator = live.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val registeredOwner = entry.value.get()
            when {
                registeredOwner == null -> iterator.remove() // owner collected — nothing left to reset
                // Owners are matched by identity. Resets run while the lock is held.
                registeredOwner === owner -> entry.key.reset()
            }
        }
    }

    /** Clears the registry; for tests. */
    @Synchronized
    internal fun clearForTesting() {
        live.clear()
    }
}
