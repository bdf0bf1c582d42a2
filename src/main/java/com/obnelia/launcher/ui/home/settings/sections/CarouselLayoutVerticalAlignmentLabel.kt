/*
 * Labels a vertical alignment value by its name property, bypassing string resources.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.home.CarouselVerticalAlignment

internal val verticalAlignmentLabel: @Composable (CarouselVerticalAlignment) -> String =
    { it.name }
