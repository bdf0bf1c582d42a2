/*
 * Draws one settings row showing a source dropdown: a thumbnail of the current sample, a label
 * with the current source name under it, and a chevron. Values are fixed at construction, but the
 * sample and chevron angle are held as State and read inside invoke, so changes to either
 * recompose this content without rebuilding the object.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.domain.theme.ThemeComponentType

/**
 * Content of the settings surface that makes up the source dropdown row.
 *
 * Layout:
 * `[sample thumbnail] [label / current source name] ... [chevron]`.
 */
@Suppress("ParamCount")
internal class SourceDropdownRowContent(
    private val innerSpacing: Dp,
    private val type: ThemeComponentType,
    private val textSpacing: Dp,
    private val currentSample: State<String?>,
    private val label: String,
    private val currentSourceName: String,
    private val chevronRotation: State<Float>,
) {
    /**
     * Operator invoke lets the instance be called like a composable content function.
     */
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // innerSpacing sets both the row's vertical padding and the gap between thumbnail, text
        // column and chevron; horizontal padding comes from the spacing_medium dimension.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.spacing_medium),
                    vertical = innerSpacing,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(innerSpacing),
        ) {
            // Reading currentSample.value here subscribes the row to that state; a null sample is
            // passed through unchanged.
            ThemeCustomizeThumbnail(
                s = currentSample.value,
                type = type,
                kind = ThumbnailKind.Row,
            )
            // weight(1f) gives the text column all width left after the thumbnail and chevron,
            // keeping the chevron at the row's end; textSpacing separates the two lines.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(textSpacing),
            ) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                // One line with ellipsis keeps a long source name from growing the row's height.
                Text(
                    text = currentSourceName,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The chevron angle is in degrees and read from state each composition, so 0 points
            // down and 180 flips it upward.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = stringResource(R.string.theme_source_expand_desc),
                modifier = Modifier
                    .size(dimensionResource(R.dimen.theme_source_chevron_size))
                    .rotate(chevronRotation.value),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
