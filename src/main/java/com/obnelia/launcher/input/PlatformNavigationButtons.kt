/*
 * Pairs the left and right gamepad shoulder key codes with plain text labels, for the L2/R2 and
 * L1/R1 pairs. fromSettingsTab turns the user's settings choice into one of these pairs, and
 * opposite gives the other pair.
 */
package com.obnelia.launcher.input

import android.view.KeyEvent

enum class PlatformNavigationButtons(
    val leftKeyCode: Int,
    val rightKeyCode: Int,
    val leftLabel: String,
    val rightLabel: String
) {
    L2R2(
        leftKeyCode = KeyEvent.KEYCODE_BUTTON_L2,
        rightKeyCode = KeyEvent.KEYCODE_BUTTON_R2,
        leftLabel = "L2",
        rightLabel = "R2"
    ),
    L1R1(
        leftKeyCode = KeyEvent.KEYCODE_BUTTON_L1,
        rightKeyCode = KeyEvent.KEYCODE_BUTTON_R1,
        leftLabel = "L1",
        rightLabel = "R1"
    );

    /**
     * The when covers both entries, so adding an entry requires adding a case here and in
     * fromSettingsTab.
     */
    val opposite: PlatformNavigationButtons
        get() = when (this) {
            L2R2 -> L1R1
            L1R1 -> L2R2
        }

    companion object {
        fun fromSettingsTab(tab: SettingsTabNavigationButtons): PlatformNavigationButtons = when (tab) {
            SettingsTabNavigationButtons.L1R1 -> L1R1
            SettingsTabNavigationButtons.L2R2 -> L2R2
        }
    }
}
