/*
 * Lists the three outcomes that decideQuickMenuToggle picks between for a toggle.
 */
package com.obnelia.launcher.ui.overlay.quickmenu

enum class QuickMenuToggleDecision {
    Hide,
    Show,
    Ignore
}
