package com.obnelia.launcher.input

import android.view.KeyEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The key path the hotkey accessibility service runs: HotkeyManager, then the decisions. */
class HotkeyAccessibilityDecisionTest {

    private fun manager(config: HotkeyConfig) = HotkeyManager().apply { updateConfig(config) }

    @Test
    fun heldModifierWithActionKeyStartsAndStopsVolumeAdjusting() {
        val hotkeys = manager(HotkeyConfig(volumeModifier = ModifierKey.Select))

        val modifierDown = decideHotkeyAccessibilityBehavior(
            hotkeys.processKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.ACTION_DOWN),
        )
        val actionDown = decideHotkeyAccessibilityBehavior(
            hotkeys.processKeyEvent(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.ACTION_DOWN),
        )
        val actionUp = decideHotkeyAccessibilityBehavior(
            hotkeys.processKeyEvent(KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.ACTION_UP),
        )
        val modifierUp = decideHotkeyAccessibilityBehavior(
            hotkeys.processKeyEvent(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.ACTION_UP),
        )

        assertFalse("a modifier alone passes through", modifierDown.consumeEvent)
        assertEquals(listOf(GlobalHotkeyEvents.HotkeyEvent.VolumeAdjustStart(1)), actionDown.triggerEvents)
        assertTrue(actionDown.consumeEvent)
        assertEquals(listOf(GlobalHotkeyEvents.HotkeyEvent.VolumeAdjustStop), actionUp.triggerEvents)
        assertTrue("a modifier that fired a hotkey is swallowed on release", modifierUp.consumeEvent)
    }

    @Test
    fun plainBackPressOutsideTheAppIsHeldThenReplayedOnRelease() {
        val config = HotkeyConfig(volumeModifier = ModifierKey.Back)
        val hotkeys = manager(config)

        val down = backModifierConsumption(
            KeyEvent.KEYCODE_BACK,
            hotkeys.processKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN),
            config,
            isAppInteractive = false,
            backDownConsumed = false,
        )
        val up = backModifierConsumption(
            KeyEvent.KEYCODE_BACK,
            hotkeys.processKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP),
            config,
            isAppInteractive = false,
            backDownConsumed = down.nextDownConsumed,
        )

        assertTrue(down.consumeEvent)
        assertFalse(down.deliverTrailingBack)
        assertTrue(up.consumeEvent)
        assertTrue("an unused Back modifier is replayed as Back", up.deliverTrailingBack)
    }

    @Test
    fun backInsideTheInteractiveAppIsLeftToTheApp() {
        val config = HotkeyConfig(volumeModifier = ModifierKey.Back)
        val hotkeys = manager(config)

        val down = backModifierConsumption(
            KeyEvent.KEYCODE_BACK,
            hotkeys.processKeyEvent(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN),
            config,
            isAppInteractive = true,
            backDownConsumed = false,
        )

        assertFalse(down.consumeEvent)
        assertFalse(down.nextDownConsumed)
    }
}
