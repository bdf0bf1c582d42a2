/*
 * Lists the three ways a shortcut's per-platform override can be written.
 */
package com.obnelia.launcher.ui.home.viewmodels

enum class ShortcutOverrideAction {
    RemoveOverride,
    SetEnabled,
    SetDisabled
}
