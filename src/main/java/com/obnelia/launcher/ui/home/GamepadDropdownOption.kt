/*
 * Describes one dropdown entry: its key, its label, whether it is selected, optional composable
 * slots and the callback run when it is chosen.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable

/**
 * key, label, isSelected and onSelected are required, and the other fields have defaults.
 */
data class GamepadDropdownOption(
    val key: String,
    val label: String,
    val isSelected: Boolean,
    val hasLeadingContent: Boolean = false,
    val leadingContent: (@Composable () -> Unit)? = null,
    val labelContent: (@Composable () -> Unit)? = null,
    val dismissOnSelection: Boolean = true,
    val onSelected: () -> Unit
)
