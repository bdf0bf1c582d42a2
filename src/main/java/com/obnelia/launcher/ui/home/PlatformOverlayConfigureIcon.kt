/*
 * Draws the gear icon from the Material Settings vector and gives it a localized accessibility
 * label built from the platform's name.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.PlatformWithDetails

// Settings icon of a platform's overlay card, described with the platform's display name
@Composable
private fun PlatformOverlayConfigureIcon(platform: PlatformWithDetails) {
    // The platform's display name is passed as the format argument of the string resource, so
    // screen readers can tell which platform the icon belongs to; this composable adds no click
    // handling itself.
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = stringResource(
            R.string.overlay_configure_content_description,
            platform.platform.displayName
        )
    )
}
