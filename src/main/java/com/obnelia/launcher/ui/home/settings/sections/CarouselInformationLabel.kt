/*
 * Turns a Boolean into a string-resource label: true gives the balanced-logo text, false the
 * large-logo text.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

internal val balancedLogoLabel: @Composable (Boolean) -> String = { balanced ->
    stringResource(
        if (balanced) R.string.carousel_logo_balanced else R.string.carousel_logo_large
    )
}
