package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment

/**
 * The label is the constant name itself, so renames show through.
 */
private val CarouselLayoutHorizontalAlignmentLabel: @Composable (CarouselHorizontalAlignment) -> String =
    { it.name }
