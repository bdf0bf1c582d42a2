package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.home.CarouselTitlePosition

/**
 * Uses the enum name verbatim, so this text is never localized.
 */
private val CarouselTitlePositionLabel: @Composable (CarouselTitlePosition) -> String = {
    it.name
}
