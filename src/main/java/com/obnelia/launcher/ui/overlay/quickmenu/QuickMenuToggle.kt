@file:JvmName("QuickMenuToggleDecisionKt")

package com.obnelia.launcher.ui.overlay.quickmenu

/**
 * Decides what a quick menu toggle does. Hiding an already-visible menu always wins; otherwise
 * the menu is shown only when the launcher is not visible on the main display and overlays may
 * be drawn, and the toggle is ignored in every other case.
 */
fun decideQuickMenuToggle(
    isMenuShowing: Boolean,
    isLauncherVisibleOnMainDisplay: Boolean,
    canDrawOverlays: Boolean
): QuickMenuToggleDecision = when {
    // Must stay first, so an open menu still hides after overlay permission is lost or the
    // launcher becomes visible.
    isMenuShowing -> QuickMenuToggleDecision.Hide
    isLauncherVisibleOnMainDisplay || !canDrawOverlays -> QuickMenuToggleDecision.Ignore
    else -> QuickMenuToggleDecision.Show
}
