/*
 * Labels a title position by its name property, with no string resource lookup.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.home.CarouselTitlePosition

internal val titlePositionLabel: @Composable (CarouselTitlePosition) -> String = {
    it.name
}
