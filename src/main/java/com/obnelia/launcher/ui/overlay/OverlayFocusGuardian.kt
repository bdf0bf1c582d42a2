package com.obnelia.launcher.ui.overlay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalInputModeManager
import kotlinx.coroutines.delay

private const val OVERLAY_FOCUS_GUARD_POLL_MS = 100L

fun guardianRestoreAction(
    active: Boolean,
    hasFocus: Boolean,
    inputModeIsTouch: Boolean,
    lostDuringTouch: Boolean,
): GuardianRestoreAction = when {
    // Só restaura fora do modo touch; se o foco foi perdido durante um toque,
    // usa a variante de restauração pós-touch.
    active && !hasFocus && !inputModeIsTouch && lostDuringTouch -> GuardianRestoreAction.RESTORE_AFTER_TOUCH
    active && !hasFocus && !inputModeIsTouch -> GuardianRestoreAction.RESTORE
    else -> GuardianRestoreAction.NONE
}

@Composable
fun OverlayFocusGuardian(
    active: Boolean,
    hasFocus: Boolean,
    restoreFocus: () -> Unit,
    restoreAfterTouch: (() -> Unit)? = null,
) {
    val inputModeManager = LocalInputModeManager.current
    val currentActive by rememberUpdatedState(active)
    val currentHasFocus by rememberUpdatedState(hasFocus)
    val currentRestore by rememberUpdatedState(restoreFocus)
    val currentRestoreAfterTouch by rememberUpdatedState(restoreAfterTouch)
    val currentTouchMode by rememberUpdatedState(inputModeManager.inputMode == InputMode.Touch)

    // Keyed on Unit, so the loop runs once for this composable's lifetime. The
    // rememberUpdatedState values above let it read the latest arguments on each tick.
    LaunchedEffect(Unit) {
        var lostDuringTouch = false
        while (true) {
            if (currentHasFocus) {
                // Foco restaurado; limpar a tag para que o próximo loss
                // informacionais de fresco em vez de herdar o estado
                // "perdemos durante touch" de um episódio antigo.
                lostDuringTouch = false
            } else if (currentTouchMode) {
                // Stays true until focus comes back, so the first restore after leaving touch mode
                // uses the after-touch variant.
                lostDuringTouch = true
            }

            when (guardianRestoreAction(currentActive, currentHasFocus, currentTouchMode, lostDuringTouch)) {
                GuardianRestoreAction.RESTORE -> currentRestore()
                // Falls back to restoreFocus when no after-touch callback is given.
                GuardianRestoreAction.RESTORE_AFTER_TOUCH -> (currentRestoreAfterTouch ?: currentRestore)()
                GuardianRestoreAction.NONE -> Unit
            }

            // Restore is retried every 100 ms while focus stays lost.
            delay(OVERLAY_FOCUS_GUARD_POLL_MS)
        }
    }
}
