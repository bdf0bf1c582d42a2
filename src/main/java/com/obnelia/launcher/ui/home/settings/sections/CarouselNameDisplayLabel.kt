/*
 * Maps a name-display choice to a string-resource label.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.CarouselNameDisplay

/**
 * Only Title maps to the title text, and any other value falls through to the logo text.
 */
internal val nameDisplayLabel: @Composable (CarouselNameDisplay) -> String = {
    stringResource(
        if (it == CarouselNameDisplay.Title) R.string.carousel_name_display_title
        else R.string.carousel_name_display_logo
    )
}
