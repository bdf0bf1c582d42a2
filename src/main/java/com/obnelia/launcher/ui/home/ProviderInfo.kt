package com.obnelia.launcher.ui.home

/**
 * Data class to hold provider information for UI display
 */
data class ProviderInfo(
    val id: String,
    val name: String,              // Display name
    val isConfigured: Boolean,
    val isEnabled: Boolean,
    val description: String,       // Brief description
    val hasSettings: Boolean = false,  // Has configuration settings
)
