/*
 * Provides a default ChromeAppearancePolicy through a static composition local.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.runtime.staticCompositionLocalOf

val LocalChromeAppearancePolicy = staticCompositionLocalOf { ChromeAppearancePolicy() }
