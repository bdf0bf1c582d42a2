/*
 * Lists three outcomes: consumed by the footer, close the window, or navigate back.
 */
package com.obnelia.launcher.ui.home.settings.navigation

enum class SettingsCloseResolution {
    ConsumedByFooter,
    CloseWindow,
    BackNavigate,
}
