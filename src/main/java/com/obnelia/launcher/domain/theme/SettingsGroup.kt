package com.obnelia.launcher.domain.theme

/** The four grouped settings areas. */
enum class SettingsGroup { APPEARANCE, GAME_VIEWS, PLATFORM_BROWSER, CUSTOM_LAYOUTS }
