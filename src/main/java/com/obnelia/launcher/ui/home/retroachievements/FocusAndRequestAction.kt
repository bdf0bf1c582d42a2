package com.obnelia.launcher.ui.home.retroachievements

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

/**
 * Switches input to keyboard mode, reports the id of [achievement] and requests focus on the
 * tile's own requester, if it has one.
 */
internal class FocusAndRequestAction(
    private val inputModeManager: InputModeManager,
    private val onAchievementFocused: (Int) -> Unit,
    private val achievement: RetroAchievementsUiState.Achievement,
    private val tileRequester: FocusRequester?,
) : () -> Unit {
    override fun invoke() {
        // Keyboard mode is set first, so the id is reported and focus is requested while keyboard
        // mode is already active.
        inputModeManager.requestInputMode(InputMode.Keyboard)
        onAchievementFocused(achievement.id)
        // With no requester, only the id is reported and focus stays where it is.
        tileRequester?.safeRequestFocus()
    }
}
