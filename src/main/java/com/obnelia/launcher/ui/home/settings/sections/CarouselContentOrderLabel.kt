/*
 * Turns a Boolean into a string-resource label: true gives the details-first text, false the
 * name-first text.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

internal val metadataFirstLabel: @Composable (Boolean) -> String = { detailsFirst ->
    stringResource(
        if (detailsFirst) R.string.carousel_details_first else R.string.carousel_name_first
    )
}
