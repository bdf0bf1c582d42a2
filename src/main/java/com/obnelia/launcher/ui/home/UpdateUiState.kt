package com.obnelia.launcher.ui.home

import com.obnelia.launcher.BuildConfig

/**
 * State of the in-app update check. Pure UI state.
 */
data class UpdateUiState(
    val isChecking: Boolean = false,
    val currentVersion: String = BuildConfig.VERSION_NAME,
    val latestVersion: String? = null,
    val downloadUrl: String? = null,
    val releaseNotes: String? = null,
    val updateAvailable: Boolean = false,
    val error: String? = null,
)
