package com.obnelia.launcher.ui.home.settings

/** Visual variant of a settings banner. */
enum class SettingsBannerVariant {
    Info,
    Warning,
    Error
}
