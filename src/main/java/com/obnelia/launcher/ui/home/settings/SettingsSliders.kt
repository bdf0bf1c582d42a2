/*
 * Renders one labelled settings slider as a vertical stack: an optional header row with title and
 * value label, an optional subtitle, caller-supplied content, then a GamepadSlider. Each optional
 * text part appears only when non-blank, and the column's fixed spacing separates only the parts
 * that are actually shown. The value is not stored here; it flows in from the caller and changes
 * go back out through onValueChange.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.components.GamepadSlider

import kotlin.ranges.ClosedFloatingPointRange

/**
 * A vertically-stacked labelled range slider for the Settings screen — a title / optional value
 * label row, an optional subtitle, optional [content], then the [GamepadSlider] itself.
 *
 * Items are in a [ColumnScope] so callers can lay out sub-rows under the top label row.
 *
 * @param valueLabel text shown at the row's end (e.g. a formatted value); hidden when null/blank.
 * @param showTicks forwarded to [GamepadSlider].
 */
@Composable
fun SettingsSliderField(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    valueLabel: String? = null,
    subtitle: String? = null,
    enabled: Boolean = true,
    steps: Int = 0,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    stepSize: Float = 0.05f,
    slideModifier: Modifier = Modifier,
    slideContentDescription: String? = null,
    showTicks: Boolean = true,
    content: (@Composable ColumnScope.() -> Unit)? = null
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.scraping_media_type_row_spacing))
    ) {
        // The header row is emitted only when at least one of title or valueLabel is non-blank, so
        // with both blank there is no empty row and no extra spacing gap.
        if (!title.isNullOrBlank() || !valueLabel.isNullOrBlank()) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween,
                modifier = Modifier.fillMaxWidth()
            ) {
                if (!title.isNullOrBlank()) {
                    // Weight 1 lets the title take all leftover width, which pushes the value
                    // label to the row's end.
                    Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                } else {
                    // Without a title, this weighted spacer fills the same width so the value
                    // label still sits at the end instead of at the start.
                    Spacer(Modifier.weight(1f))
                }
                if (!valueLabel.isNullOrBlank()) {
                    Text(
                        valueLabel,
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            }
        }
        if (!subtitle.isNullOrBlank()) {
            Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Runs with the Column's own scope, so caller items stack between the subtitle and the
        // slider and get the same spacing.
        content?.invoke(this)
        // A null description leaves slideModifier untouched; any non-null string is attached as
        // the slider's accessibility description.
        val sliderModifier =
            if (slideContentDescription != null) {
                slideModifier.semantics { contentDescription = slideContentDescription }
            } else {
                slideModifier
            }
        // Every slider setting is passed through unchanged; no clamping or rounding of value
        // happens in this function.
        GamepadSlider(
            value = value,
            onValueChange = onValueChange,
            modifier = sliderModifier,
            enabled = enabled,
            steps = steps,
            valueRange = valueRange,
            stepSize = stepSize,
            showTicks = showTicks
        )
    }
}
