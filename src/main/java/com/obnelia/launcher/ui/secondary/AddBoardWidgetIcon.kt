/*
 * Draws the add icon at the shared action icon size, with the given label as its content
 * description.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.home.HomeLayoutDefaults

@Composable
internal fun addBoardWidgetAction(addWidgetLabel: String) {
    // The second argument is read by accessibility services, not drawn.
    Icon(
        Icons.Filled.Add,
        addWidgetLabel,
        Modifier.size(HomeLayoutDefaults.actionIconSize),
    )
}
