/*
 * Lays out a tonal button's row: an optional leading icon, the label, and an optional trailing
 * icon, with each 18 dp icon kept 8 dp from the text.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.SettingsTonalActionButtonContent(
    leadingIcon: ImageVector?,
    contentDescription: String?,
    text: String,
    textStyle: TextStyle,
    trailingIcon: ImageVector?
) {
    // The spacer is inside the let, so no gap is left when there is no leading icon.
    leadingIcon?.let {
        Icon(
            imageVector = it,
            contentDescription = contentDescription,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.size(8.dp))
    }
    Text(
        text = text,
        style = textStyle
    )
    // This block mirrors the leading one with the spacer placed first, keeping the 8 dp gap on the
    // text side, and it reuses the same content description.
    trailingIcon?.let {
        Spacer(modifier = Modifier.size(8.dp))
        Icon(
            imageVector = it,
            contentDescription = contentDescription,
            modifier = Modifier.size(18.dp)
        )
    }
}
