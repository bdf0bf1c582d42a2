package com.obnelia.launcher.ui.home.slidelayout.editor

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.obnelia.launcher.ui.LocalIsSecondaryDisplay

/**
 * Uses the other display only when one is connected and dual screen is enabled.
 */
fun wallSlideScreen(isSecondScreenConnected: Boolean, isDualScreenEnabled: Boolean): WallSlideScreen =
    if (isSecondScreenConnected && isDualScreenEnabled) WallSlideScreen.OtherDisplay else WallSlideScreen.ThisWindow

/**
 * Aspect of the other screen when Wall Slide is placed on
 * [WallSlideScreen.OtherDisplay], or null when it is this window or no such
 * screen is found.
 */
@Composable
fun rememberSecondScreenAspect(screen: WallSlideScreen): Float? {
    val context = LocalContext.current
    val onSecondaryWindow = LocalIsSecondaryDisplay.current
    // Recomputed only when one of these keys changes, so later display changes are not seen until
    // then.
    return remember(context, screen, onSecondaryWindow) { secondScreenAspect(context, screen, onSecondaryWindow) }
}

fun secondScreenAspect(context: Context, screen: WallSlideScreen, thisWindowIsSecondaryDisplay: Boolean): Float? {
    if (screen == WallSlideScreen.ThisWindow) return null
    val dm = context.getSystemService(Context.DISPLAY_SERVICE) as? DisplayManager ?: return null
    val panels = dm.displays?.mapNotNull { d ->
        val mode = d.mode ?: return@mapNotNull null
        ScreenPanel(d.displayId, mode.physicalWidth, mode.physicalHeight, d.rotation)
    }
    return secondScreenAspect(screen, thisWindowIsSecondaryDisplay, panels ?: emptyList())
}

/**
 * Pure form of [secondScreenAspect]: picks the other screen from the visible
 * panels — the default display when this window is on the secondary display,
 * otherwise the first non-default one — so the rule is testable without a
 * [Context].
 */
fun secondScreenAspect(
    screen: WallSlideScreen,
    thisWindowIsSecondaryDisplay: Boolean,
    panels: List<ScreenPanel>,
): Float? {
    if (screen == WallSlideScreen.ThisWindow) return null
    // Display id 0 is treated as the default display; among several others, the first listed wins.
    val second = panels.firstOrNull {
        if (thisWindowIsSecondaryDisplay) it.displayId == 0 else it.displayId != 0
    } ?: return null
    return secondScreenAspect(second.physicalWidth, second.physicalHeight, second.rotation)
}

/**
 * Width/height of a panel from its raw mode, which is reported in the native
 * orientation — the axes are swapped when the panel is rotated 90°/270°.
 */
fun secondScreenAspect(physicalWidth: Int, physicalHeight: Int, rotation: Int): Float? {
    if (physicalWidth <= 0 || physicalHeight <= 0) return null
    // For example, a 1080×1920 native mode at ROTATION_90 gives 1920/1080 ≈ 1.78.
    val swap = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
    val w = if (swap) physicalHeight else physicalWidth
    val h = if (swap) physicalWidth else physicalHeight
    val aspect = w.toFloat() / h.toFloat()
    return if (aspect.isFinite() && aspect > 0f) aspect else null
}
