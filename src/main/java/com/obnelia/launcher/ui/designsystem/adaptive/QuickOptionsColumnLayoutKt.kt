@file:JvmName("QuickOptionsColumnLayoutKt")

package com.obnelia.launcher.ui.designsystem.adaptive

import androidx.compose.ui.unit.Dp

/**
 * Resolves the quick-options column layout from the available container width.
 */
fun quickOptionsColumnLayoutFor(availableWidth: Dp): QuickOptionsColumnLayout =
    if (availableWidth >= ContainerWidthDefaults.QuickOptionsTwoColumns) {
        // Inclusive check: a width of exactly 540dp already resolves to two columns.
        QuickOptionsColumnLayout.TwoColumns
    } else {
        QuickOptionsColumnLayout.OneColumn
    }
