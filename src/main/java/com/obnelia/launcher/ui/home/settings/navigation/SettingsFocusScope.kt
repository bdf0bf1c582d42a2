/*
 * Identifies a place in settings: a section, optionally narrowed by tab, platform screen and
 * sub-screen key, all compared for equality.
 */
package com.obnelia.launcher.ui.home.settings.navigation

import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.settings.SettingsSection

data class SettingsFocusScope(
    val section: SettingsSection,
    val tabKey: String? = null,
    val platformScreen: PlatformScreen? = null,
    val subScreenKey: String? = null
)
