/*
 * Maps a title-anchor choice to a string-resource label.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.CarouselTitleAnchor

/**
 * NearCover gets its own string, and any other value is labelled as screen-edge.
 */
internal val titleAnchorLabel: @Composable (CarouselTitleAnchor) -> String = {
    stringResource(
        if (it == CarouselTitleAnchor.NearCover) R.string.carousel_title_anchor_near_cover
        else R.string.carousel_title_anchor_screen_edge
    )
}
