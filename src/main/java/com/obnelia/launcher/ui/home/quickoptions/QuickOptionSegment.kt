/*
 * Pairs a value of any type T with a label and an optional icon.
 */
package com.obnelia.launcher.ui.home.quickoptions

import androidx.compose.ui.graphics.vector.ImageVector

data class QuickOptionSegment<T>(
    val value: T,
    val icon: ImageVector? = null,
    val label: String,
)
