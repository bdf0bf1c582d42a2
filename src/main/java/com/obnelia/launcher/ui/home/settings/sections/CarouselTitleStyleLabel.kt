/*
 * Maps a title-style choice to a string-resource label.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.CarouselTitleStyle

/**
 * Card gets the card text, and every other value falls through to the plain text.
 */
internal val titleStyleLabel: @Composable (CarouselTitleStyle) -> String = {
    stringResource(
        if (it == CarouselTitleStyle.Card) R.string.carousel_title_style_card
        else R.string.carousel_title_style_plain
    )
}
