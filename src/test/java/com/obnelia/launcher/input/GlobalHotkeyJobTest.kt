package com.obnelia.launcher.input

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.provider.Settings
import android.view.KeyEvent
import android.view.WindowManagerGlobal
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.ui.overlay.FloatingOverlayService
import com.obnelia.launcher.ui.overlay.quickmenu.QuickMenuOverlayService
import kotlinx.coroutines.flow.MutableSharedFlow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/**
 * Hotkeys while another app is in front, through the accessibility service: Select with R2 raises the system
 * brightness, with L1 and R1 steps the music volume, and the level shows over the other app; Select with Y asks
 * for the quick menu.
 */
@RunWith(RobolectricTestRunner::class)
class GlobalHotkeyJobTest : AppTestSupport.AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    /** The accessibility service as the system connects it. */
    private val service = Robolectric.buildService(HotkeyAccessibilityService::class.java).create().get().also {
        HotkeyAccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(it)
    }

    private fun key(keyCode: Int, action: Int) {
        HotkeyAccessibilityService::class.java.getDeclaredMethod("onKeyEvent", KeyEvent::class.java)
            .apply { isAccessible = true }.invoke(service, KeyEvent(action, keyCode))
    }

    /**
     * Holds Select, presses [keyCode] until [done], lets both go. The main looper's clock stands still meanwhile,
     * so a held key makes exactly its first step.
     */
    private fun <T : Any> hotkey(keyCode: Int, done: () -> T?): T {
        key(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.ACTION_DOWN)
        key(keyCode, KeyEvent.ACTION_DOWN)
        return AppTestSupport.await(done).also {
            key(keyCode, KeyEvent.ACTION_UP)
            key(KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.ACTION_UP)
        }
    }

    private fun started(type: Class<*>): Intent? = shadowOf(app).allStartedServices.lastOrNull { it.component?.className == type.name }

    private fun brightness() = Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 128)

    @Test
    fun volumeAndBrightnessHotkeysChangeTheLevelsAndShowThemOverTheOtherApp() {
        // The app's dispatcher starts listening on a background thread at start-up; an event sent before is lost.
        val events = GlobalHotkeyEvents::class.java.getDeclaredField("_events").apply { isAccessible = true }.get(null)
        AppTestSupport.await { (events as MutableSharedFlow<*>).subscriptionCount.value.takeIf { it > 0 } }
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_SETTINGS)
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        val before = brightness()

        hotkey(KeyEvent.KEYCODE_BUTTON_R2) { brightness().takeIf { it != before } }
        assertEquals(before + 13, brightness())
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
            Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
        hotkey(KeyEvent.KEYCODE_BUTTON_L1) { audio.getStreamVolume(AudioManager.STREAM_MUSIC).takeIf { it != 5 } }
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        hotkey(KeyEvent.KEYCODE_BUTTON_R1) { audio.getStreamVolume(AudioManager.STREAM_MUSIC).takeIf { it != 4 } }
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // Events are handled in order: once the quick menu is asked for, each release before it has stopped its
        // repeat, and the clock may run.
        val menu = hotkey(KeyEvent.KEYCODE_BUTTON_Y) { started(QuickMenuOverlayService::class.java) }
        assertEquals("com.obnelia.launcher.action.QUICK_MENU_SHOW", menu.action)

        Robolectric.buildService(FloatingOverlayService::class.java, started(FloatingOverlayService::class.java)).create().startCommand(0, 1)
        AppTestSupport.idle(1000)
        assertEquals(listOf("Volume"), WindowManagerGlobal.getInstance().windowViews.flatMap(AppTestSupport::texts))
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
    }
}
