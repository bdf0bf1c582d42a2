/*
 * Supplies an orientation's display text, which is its enum constant name unchanged.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable

import com.obnelia.launcher.ui.theme.ScreenOrientation

internal val screenOrientationLabel: @Composable (ScreenOrientation) -> String = { it.name }
