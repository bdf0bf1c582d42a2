/*
 * Lays out the inside of one settings navigation entry as a row, with an optional heart icon
 * followed by the section label. Compact mode swaps the dimension-resource paddings for fixed
 * defaults and uses a smaller text style. Selection bolds the label and changes the icon tint. All
 * inputs are fixed when the object is built, and Content runs inside a Box scope.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R

internal class SettingsNavItemContent(
    private val isCompact: Boolean,
    private val section: SettingsSection,
    private val isSelected: Boolean,
    private val sectionLabel: String,
    private val maxLines: Int,
) {
    @Composable
    fun BoxScope.Content() {
        // Compact padding comes from fixed SettingsLayoutDefaults values, while the full-size
        // padding is read from dimension resources, so it can differ by resource configuration.
        val verticalPadding = if (isCompact) {
            SettingsLayoutDefaults.CompactNavItemVerticalPadding
        } else {
            dimensionResource(R.dimen.settings_rail_item_vertical_padding)
        }
        val horizontalPadding = if (isCompact) {
            SettingsLayoutDefaults.CompactNavItemHorizontalPadding
        } else {
            dimensionResource(R.dimen.settings_rail_item_horizontal_padding)
        }
        Row(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = verticalPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start,
        ) {
            // Only the Support section gets the icon and spacer before its label; every other
            // section shows the text alone.
            if (section == SettingsSection.Support) {
                // When selected, the icon follows the surrounding content color; when not
                // selected, it uses the theme's primary color.
                val iconTint = if (isSelected) {
                    LocalContentColor.current
                } else {
                    MaterialTheme.colorScheme.primary
                }
                Icon(
                    imageVector = Icons.Filled.Favorite,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = iconTint,
                )
                Spacer(Modifier.width(SettingsLayoutDefaults.ItemSpacing))
            }
            // The label is capped at maxLines as given, using bodyMedium in compact mode and
            // bodyLarge otherwise.
            Text(
                text = sectionLabel,
                style = if (isCompact) {
                    MaterialTheme.typography.bodyMedium
                } else {
                    MaterialTheme.typography.bodyLarge
                },
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                maxLines = maxLines,
            )
        }
    }
}
