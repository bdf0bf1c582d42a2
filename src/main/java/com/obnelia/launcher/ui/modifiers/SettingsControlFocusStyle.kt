/*
 * Enumerates two focus styles for settings controls: Attached and Detached.
 */
package com.obnelia.launcher.ui.modifiers

enum class SettingsControlFocusStyle {
    Attached,

    Detached
}
