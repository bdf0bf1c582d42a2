/*
 * Shows a settings card with two single-line text fields, one for extra file extensions and one
 * for excluded extensions, each with a title, a hint and an info line. Both fields read from and
 * write straight into MutableState strings owned by the caller, so each keystroke replaces the
 * whole string and the caller sees the current text whenever it saves. No parsing, splitting or
 * validation happens here; the raw string is kept as typed.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField

/**
 * Declared on LazyItemScope, so it can only be called inside a lazy list item; the two states are
 * its only inputs and the only values it writes.
 */
@Composable
internal fun LazyItemScope.ExtensionsCardItem(
    customExtensions: MutableState<String>,
    excludedExtensions: MutableState<String>
) {
    PlatformCard {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.settings_platform_extra_extensions_title),
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = stringResource(R.string.settings_platform_extra_extensions_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Writing the new text back on every change keeps the field driven by the caller's
            // state; without this assignment, typed characters would not show up in the field.
            GamepadOutlinedTextField(
                value = customExtensions.value,
                onValueChange = { customExtensions.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            Text(
                text = stringResource(R.string.settings_platform_extra_extensions_info),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Text(
                text = stringResource(R.string.settings_platform_excluded_extensions_title),
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = stringResource(R.string.settings_platform_excluded_extensions_hint),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Bound the same way as the first field but to the excluded state, so the two values
            // stay independent of each other.
            GamepadOutlinedTextField(
                value = excludedExtensions.value,
                onValueChange = { excludedExtensions.value = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true
            )
            Text(
                text = stringResource(R.string.settings_platform_excluded_extensions_info),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
