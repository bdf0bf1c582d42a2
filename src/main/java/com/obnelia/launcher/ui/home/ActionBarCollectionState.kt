package com.obnelia.launcher.ui.home

/**
 * Collection-related state for the action bar.
 */
data class ActionBarCollectionState(
    val isViewingCollection: Boolean,
    val isCollectionsGrid: Boolean,
    val showViewModeChip: Boolean
)
