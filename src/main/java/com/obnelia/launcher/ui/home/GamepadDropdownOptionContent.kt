/*
 * Builds one dropdown option row: an optional leading slot in a fixed square, a label that fills
 * the remaining width, and a trailing check icon on the selected option. Inner padding and icon
 * size come from parameters, and the gap between the row's parts comes from
 * specs.itemContentSpacing.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

private fun GamepadDropdownOptionContent(
    itemInnerPaddingH: Dp,
    itemInnerPaddingV: Dp,
    specs: GamepadDropdownLayoutSpecs,
    option: GamepadDropdownOption,
    itemIconSize: Dp,
): @Composable () -> Unit = {
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(
                horizontal = itemInnerPaddingH,
                vertical = itemInnerPaddingV,
            ),
        horizontalArrangement = Arrangement.spacedBy(specs.itemContentSpacing),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // When leadingContent is null no box is emitted, so the row reserves no icon space.
        // Otherwise the content is centered in an itemIconSize square.
        option.leadingContent?.let { leadingContent ->
            Box(
                modifier = Modifier.size(itemIconSize),
                contentAlignment = Alignment.Center,
            ) {
                leadingContent()
            }
        }
        // A custom labelContent replaces the default Text. After emitting the Box, let returns a
        // non-null Unit, so the elvis branch runs only when labelContent is null. In both cases
        // weight(1f) gives the label all leftover width, which pushes the check icon to the end.
        option.labelContent?.let { labelContent ->
            Box(
                modifier = Modifier.weight(1f)
                    .clearAndSetSemantics {
                        // Semantics from the custom content are discarded and replaced with
                        // option.label, so accessibility services read the same text as the
                        // default path.
                        contentDescription = option.label
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                labelContent()
            }
        } ?: Text(
            text = option.label,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
        )
        // Unselected rows emit no trailing icon, so their label extends to the row's end padding.
        if (option.isSelected) {
            Icon(
                imageVector = Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(itemIconSize),
            )
        }
    }
}
