/*
 * Turns each hardware key press on the secondary screen into an action and reports whether the
 * press was consumed. Only key-down events are handled, and a live Wall Layout session gets the
 * first claim on a key. After that the branches are checked in order: back keys, the
 * virtual-screen shortcut, the settings binding, then the L1 and R1 shoulder buttons, which page
 * through the shared pagerState using the given scope. Each action fires only when repeatCount is
 * 0, so holding a key triggers it once while the repeats are still consumed.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.pager.PagerState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import android.view.KeyEvent as NativeKeyEvent

/** Handles hardware key events for the secondary screen UI. */
class SecondaryScreenKeyHandler(
    private val wallLayoutSessionLive: Boolean,
    private val openSettingsBinding: LauncherButtonBinding,
    private val wallLayoutCanvasIsHere: Boolean,
    private val isVirtual: Boolean,
    private val debouncedOnDismiss: () -> Unit,
    private val screenMode: DualScreenManager.SwapConfig,
    private val openVirtualScreenBinding: LauncherButtonBinding?,
    private val onOpenSettings: () -> Unit,
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
    private val widgets: List<SecondaryWidget>,
) : (KeyEvent) -> Boolean {

    override fun invoke(event: KeyEvent): Boolean {
        // Key-up events return false and pass through, so each action is triggered only by the
        // key-down half of a press.
        if (event.type != KeyEventType.KeyDown) return false

        val keyCode = event.nativeKeyEvent.keyCode
        val repeatCount = event.nativeKeyEvent.repeatCount

        // While a Wall Layout session is live, keys held by the editor are consumed here.
        if (wallLayoutSessionLive && secondaryKeyIsHeldByWallLayoutEditor(
                keyCode = keyCode,
                openSettingsKeyCode = openSettingsBinding.keyCode,
                wallLayoutCanvasIsHere = wallLayoutCanvasIsHere,
            )
        ) {
            // The key is swallowed with no action, so none of the branches below run while the
            // editor holds it.
            return true
        }

        return when {
            // On a virtual screen, back dismisses and is always consumed. Otherwise nothing is
            // called here: the key is consumed only in HomeOnPrimary mode and passed on in any
            // other mode.
            event.key == Key.Escape || event.key == Key.Back || keyCode == NativeKeyEvent.KEYCODE_BUTTON_B -> {
                if (isVirtual) {
                    if (repeatCount == 0) {
                        debouncedOnDismiss()
                    }
                    true
                } else {
                    val swap = screenMode == DualScreenManager.SwapConfig.HomeOnPrimary
                    if (swap) true else false
                }
            }
            // Virtual-screen open shortcut: only fires when the Home surface is on the primary.
            openVirtualScreenBinding != null && keyCode == openVirtualScreenBinding.keyCode -> {
                // When the mode is not HomeOnPrimary this returns false rather than falling
                // through. If this binding shares a keyCode with the settings binding, settings
                // therefore never opens from that key.
                val swap = screenMode == DualScreenManager.SwapConfig.HomeOnPrimary
                if (swap) {
                    if (repeatCount == 0) debouncedOnDismiss()
                    true
                } else false
            }
            // Because this follows the back-key branch, a settings binding that uses Escape, Back
            // or button B is caught there first.
            keyCode == openSettingsBinding.keyCode -> {
                if (repeatCount == 0) {
                    onOpenSettings()
                }
                true
            }
            keyCode == NativeKeyEvent.KEYCODE_BUTTON_L1 -> {
                // On page 0 nothing scrolls, but the press is still consumed.
                if (repeatCount == 0 && pagerState.currentPage > 0) {
                    // animateScrollToPage suspends, so it runs in a launched coroutine, and the
                    // target is computed from the page current at the moment of the press.
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) }
                }
                true
            }
            keyCode == NativeKeyEvent.KEYCODE_BUTTON_R1 -> {
                // With 3 widgets the last index is 2, so at page 2 the check 2 < 2 fails. With no
                // widgets the bound is -1, so R1 never scrolls.
                if (repeatCount == 0 && pagerState.currentPage < widgets.size - 1) {
                    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
                }
                true
            }
            else -> false
        }
    }
}
