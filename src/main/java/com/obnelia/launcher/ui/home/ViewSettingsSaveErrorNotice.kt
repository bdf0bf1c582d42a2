/*
 * Renders a small notice in the error color from the view_settings_save_failed string when visible
 * is true, and nothing when false.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import com.obnelia.launcher.R

@Composable
fun ViewSettingsSaveErrorNotice(
    visible: Boolean,
    modifier: Modifier = Modifier,
) {
    // Returning early emits no layout, so a hidden notice takes up no space at all.
    if (!visible) {
        return
    }

    // Full width is added to the caller's modifier, while the text gets its own fresh Modifier.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.view_settings_save_failed),
            modifier =
                Modifier.semantics {
                    // Polite mode lets screen readers announce the text without cutting off
                    // current speech.
                    liveRegion = LiveRegionMode.Polite
                },
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
