package com.obnelia.launcher.ui.home

/**
 * Ajustes para auto-ocultar UI
 */
data class AutoHideSettings(
    val autoHideActionBar: Boolean = false,
    val autoHidePlatformsList: Boolean = false,
    val autoHideStatusBar: Boolean = false
)
