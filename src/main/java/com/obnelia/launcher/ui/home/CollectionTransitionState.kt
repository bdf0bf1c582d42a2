package com.obnelia.launcher.ui.home

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect

/**
 * Centralized state manager for collection browser ↔ game grid transitions.
 * Ensures only one transition direction plays at a time and provides clean state transitions.
 */
class CollectionTransitionState {
    /**
     * Whether browser → HomeGameGrid transition is active
     */
    var isEntering by mutableStateOf(false)
        /**
         * Only the start and complete methods below change these flags, so they can keep
         * isEntering and isExiting from both being true.
         */
        private set

    /**
     * Whether HomeGameGrid → browser transition is active
     */
    var isExiting by mutableStateOf(false)
        private set

    /**
     * The collection index being transitioned to/from (for accurate transition direction)
     */
    var enteringCollectionIndex by mutableStateOf(-1)
        /**
         * -1 means no enter transition is in progress; onEnterComplete resets it to this.
         */
        private set

    /**
     * Id of the collection being entered; cleared when the enter transition completes.
     */
    var enteringCollectionId by mutableStateOf<String?>(null)
        private set

    /**
     * Collection-card bounds the enter transition starts from, if known.
     */
    var sourceBounds by mutableStateOf<Rect?>(null)
        private set

    /**
     * Returns true if HomeGameGrid should be hidden
     */
    fun shouldHideGames(selectedCollectionId: String?): Boolean {
        // Hide games if in browser mode (no collection selected) and not currently entering, or while exiting
        return (selectedCollectionId == null && !isEntering) || isExiting
    }

    /**
     * Start the enter transition
     */
    fun startEntering(
        collectionId: String,
        index: Int,
        sourceBounds: Rect? = null,
    ) {
        // Clear any conflicting transition
        if (isExiting) {
            // Entering cancels any exit, so at most one direction is active.
            isExiting = false
        }

        // Only start if not already entering
        if (!isEntering) {
            // A repeat call while entering is ignored, so the first collection id, index and
            // bounds are kept.
            enteringCollectionId = collectionId
            enteringCollectionIndex = index
            this.sourceBounds = sourceBounds
            isEntering = true
        }
    }

    /**
     * Start the exit transition
     */
    fun startExiting() {
        // Clear any conflicting transition
        if (isEntering) {
            // Exiting leaves enteringCollectionId, index and bounds set; only onEnterComplete
            // clears them.
            isEntering = false
        }

        // Only start if not already exiting
        if (!isExiting) {
            isExiting = true
        }
    }

    /**
     * Called when enter animation completes
     */
    fun onEnterComplete() {
        // Clears all enter data so stale bounds never seed the next transition.
        isEntering = false
        enteringCollectionIndex = -1
        enteringCollectionId = null
        sourceBounds = null
    }

    /**
     * Called when exit animation completes
     */
    fun onExitComplete() {
        // Touches only isExiting; any enter state is left as is.
        isExiting = false
    }
}
