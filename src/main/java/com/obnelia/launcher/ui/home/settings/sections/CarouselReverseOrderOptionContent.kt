/*
 * Draws the centered status text for the reverse-order option, switching both wording and colour
 * on one flag.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R

@Composable
internal fun CarouselReverseOrderOptionContent(enabled: Boolean) {
    // The 12dp vertical padding sets the option's height around its single line of text.
    Box(
        modifier = Modifier.padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        // Enabled uses onPrimaryContainer with the enabled string, and disabled uses
        // onSurfaceVariant with the disabled string, so colour and wording always change together.
        Text(
            text = if (enabled) stringResource(R.string.settings_carousel_reverse_enabled)
                else stringResource(R.string.settings_carousel_reverse_disabled),
            color = if (enabled) MaterialTheme.colorScheme.onPrimaryContainer
                else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
