package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp

/**
 * Scrolls the trigger and the space the opened list will take under it into view: the trigger
 * height, the anchor gap and the list height, across the trigger width.
 */
internal suspend fun revealDropdown(
    triggerBringIntoViewRequester: BringIntoViewRequester,
    gapPx: Int,
    baseMaxHeightPx: Int,
    triggerWidthPx: Int,
    triggerHeightPx: Int,
) {
    triggerBringIntoViewRequester.bringIntoView(
        Rect(0f, 0f, triggerWidthPx.toFloat(), (triggerHeightPx + gapPx + baseMaxHeightPx).toFloat()),
    )
}

/**
 * Rows of the fallback [androidx.compose.material3.DropdownMenu] used when no gamepad dropdown
 * host is present. The selected row takes [selectedItemFocusRequester]; picking a row closes the
 * menu.
 */
@Composable
internal fun <T> SettingsGamepadDropdownContent(
    options: List<T>,
    isOptionSelected: (T) -> Boolean,
    onOptionSelected: (T) -> Unit,
    selectedIndex: Int,
    selectedItemFocusRequester: FocusRequester,
    itemShape: RoundedCornerShape,
    leadingContent: (@Composable (T) -> Unit)?,
    trailingContent: (@Composable (T) -> Unit)?,
    labelsByIndex: List<String>,
    expanded: MutableState<Boolean>,
) {
    options.forEachIndexed { index, option ->
        val highlight = if (isOptionSelected(option)) {
            Modifier.background(
                MaterialTheme.colorScheme.primary.copy(alpha = SELECTED_ROW_HIGHLIGHT_ALPHA),
                itemShape,
            )
        } else {
            Modifier
        }
        DropdownMenuItem(
            text = { Text(labelsByIndex[index], maxLines = 1, overflow = TextOverflow.Ellipsis) },
            onClick = {
                onOptionSelected(option)
                expanded.value = false
            },
            modifier = highlight.then(
                if (index == selectedIndex) Modifier.focusRequester(selectedItemFocusRequester) else Modifier,
            ),
            leadingIcon = leadingContent?.let { content -> { content(option) } },
            trailingIcon = trailingContent?.let { content -> { content(option) } },
        )
    }
}

/** Trigger face of [SettingsDropdownSelector]: the selected value and a drop-down arrow. */
@Composable
internal fun <T> SettingsDropdownSelectorContent(
    horizontalPadding: Dp,
    verticalPadding: Dp,
    displayText: @Composable (T) -> String,
    selected: T,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        horizontalArrangement = Arrangement.spacedBy(horizontalPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = displayText(selected),
            style = MaterialTheme.typography.bodyLarge,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        Icon(imageVector = Icons.Filled.ArrowDropDown, contentDescription = null)
    }
}
