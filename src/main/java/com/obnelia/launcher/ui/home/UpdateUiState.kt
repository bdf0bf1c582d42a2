package com.obnelia.launcher.ui.home

/**
 * State of the in-app update check. Pure UI state.
 */
data class UpdateUiState(
    val isChecking: Boolean = false,
    val currentVersion: String = "0.6.0-alpha06",
    val latestVersion: String? = null,
    val downloadUrl: String? = null,
    val releaseNotes: String? = null,
    val updateAvailable: Boolean = false,
    val error: String? = null,
)
