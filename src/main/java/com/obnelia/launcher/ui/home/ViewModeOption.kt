/*
 * Pairs a mode of any type with its label, icon and settings flag.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.ui.graphics.vector.ImageVector

internal data class ViewModeOption<T>(
    val mode: T,
    val label: String,
    val icon: ImageVector,
    val hasSettings: Boolean,
)
