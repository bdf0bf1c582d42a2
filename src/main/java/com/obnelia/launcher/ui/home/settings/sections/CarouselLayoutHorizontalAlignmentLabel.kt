/*
 * Labels a horizontal alignment value by its name property, skipping string resources.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment

internal val horizontalAlignmentLabel: @Composable (CarouselHorizontalAlignment) -> String =
    { it.name }
