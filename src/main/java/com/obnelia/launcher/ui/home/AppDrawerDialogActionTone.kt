/*
 * Declares the three tones an app drawer dialog action can carry.
 */
package com.obnelia.launcher.ui.home

enum class AppDrawerDialogActionTone {
    Default,
    Destructive,
    Subtle,
}
