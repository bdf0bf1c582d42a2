package com.obnelia.launcher.ui.overlay.quickmenu

import com.obnelia.launcher.ui.components.ControllerPromptPreferences
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme

/**
 * Visual spec for the Quick Menu overlay (theme, accent, font and controller prompts),
 * carried in [QuickMenuUiState].
 */
data class QuickMenuThemeSpec(
    val theme: AppTheme = AppTheme.Dark,
    val accent: AppAccent = AppAccent.Dynamic,
    val accentStyle: AccentStyle = AccentStyle.Classic,
    val customAccentColorArgb: Int = 0,
    val appFont: AppFont = AppFont.System,
    val fontSizeScale: Float = 1f,
    val controllerPromptPreferences: ControllerPromptPreferences = ControllerPromptPreferences()
)
