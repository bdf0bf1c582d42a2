/*
 * Draws the library-source empty-state message as full-width, centered body text, padded by the
 * onboarding empty padding and tinted with the theme's muted on-surface colour. It is held as a
 * val on an object, so every caller gets the same lambda instance.
 */
package com.obnelia.launcher.ui.setup

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.obnelia.launcher.R

/**
 * The BoxScope receiver means the block can only be invoked from inside a Box-style content slot.
 */
internal object `ComposableSingletons$LibrarySourceContentKt` {
    // Centered empty-state text shown inside a LauncherSettingsSurface
    val `lambda-1`: @Composable BoxScope.() -> Unit = {
        Text(
            text = stringResource(R.string.onboarding_library_source_empty_body),
            modifier = Modifier
                .fillMaxWidth()
                .padding(dimensionResource(R.dimen.onboarding_empty_padding)),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
