/*
 * Draws a horizontal swap icon at the home action icon size, and picks its accessibility
 * description from the virtual flag.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.home.HomeLayoutDefaults

@Composable
internal fun SwapAction(
    isVirtual: Boolean,
    returnHomeLabel: String,
    swapLabel: String,
) {
    // With isVirtual true the description is returnHomeLabel, otherwise swapLabel; the glyph stays
    // the same in both cases.
    Icon(
        imageVector = Icons.Filled.SwapHoriz,
        contentDescription = if (isVirtual) returnHomeLabel else swapLabel,
        modifier = Modifier.size(HomeLayoutDefaults.actionIconSize),
    )
}
