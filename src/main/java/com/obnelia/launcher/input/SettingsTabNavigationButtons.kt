/*
 * Describes the same two shoulder-button pairs as PlatformNavigationButtons, but gives string
 * resource ids for the button labels and the settings display name, so the shown text can be
 * localized.
 */
package com.obnelia.launcher.input

import android.view.KeyEvent
import com.obnelia.launcher.R

enum class SettingsTabNavigationButtons(
    val leftKeyCode: Int,
    val rightKeyCode: Int,
    val leftLabelResId: Int,
    val rightLabelResId: Int,
    val displayNameResId: Int
) {
    L2R2(
        leftKeyCode = KeyEvent.KEYCODE_BUTTON_L2,
        rightKeyCode = KeyEvent.KEYCODE_BUTTON_R2,
        leftLabelResId = R.string.gamepad_button_l2,
        rightLabelResId = R.string.gamepad_button_r2,
        displayNameResId = R.string.settings_nav_buttons_l2_r2
    ),
    L1R1(
        leftKeyCode = KeyEvent.KEYCODE_BUTTON_L1,
        rightKeyCode = KeyEvent.KEYCODE_BUTTON_R1,
        leftLabelResId = R.string.gamepad_button_l1,
        rightLabelResId = R.string.gamepad_button_r1,
        displayNameResId = R.string.settings_nav_buttons_l1_r1
    );

    /**
     * With two entries this swaps the pair: L1R1 gives L2R2, and L2R2 gives L1R1.
     */
    fun other(): SettingsTabNavigationButtons {
        return if (this == L1R1) L2R2 else L1R1
    }

    companion object {
        /**
         * A null, unknown or stale stored name falls back to L2R2 instead of failing; for example,
         * fromName("L3R3") returns L2R2.
         */
        fun fromName(name: String?): SettingsTabNavigationButtons {
            return SettingsTabNavigationButtons.entries.firstOrNull { it.name == name } ?: L2R2
        }
    }
}
