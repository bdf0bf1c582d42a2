/*
 * Small helpers shared by the stats widget: a pill shape for progress bars, a text style for each
 * density, and a way to shorten formatted sizes.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.systemstats

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * Corners of 50 percent fully round both short ends of the bar.
 */
val SystemStatsWidgetProgressShape = RoundedCornerShape(50)

@Composable
fun storageTextStyle(density: SystemStatsDensity): TextStyle = when (density) {
    SystemStatsDensity.Tiny -> MaterialTheme.typography.labelSmall
    SystemStatsDensity.Compact -> MaterialTheme.typography.bodySmall
    SystemStatsDensity.Regular -> MaterialTheme.typography.bodyMedium
}

/**
 * Trims the text and removes every space, including no-break ones, so "1.2 GB" becomes "1.2GB".
 */
fun condensedStorageAmount(formattedSize: String): String {
    return formattedSize
        .trim()
        .replace('\u00A0', ' ')
        .replace(" ", "")
}
