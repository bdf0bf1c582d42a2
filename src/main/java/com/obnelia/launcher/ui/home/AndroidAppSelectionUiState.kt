/*
 * Immutable snapshot of the app selection screen: its entries plus loading, unsaved-change,
 * syncing, pending-removal and error flags.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.domain.usecase.AndroidAppSelectionState

/**
 * The defaults describe a first load still running, with nothing listed yet.
 */
data class AndroidAppSelectionUiState(
    val apps: List<AndroidAppSelectionState> = emptyList(),
    val isLoading: Boolean = true,
    val hasUnsavedChanges: Boolean = false,
    val isSyncing: Boolean = false,
    val pendingShortcutRemovals: List<String> = emptyList(),
    val applyError: Boolean = false
)
