package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable

/**
 * Describes the center content to display, identified by [key].
 */
data class ActionBarCenterSlot(
    val key: String,
    val content: @Composable () -> Unit
)
