package com.obnelia.launcher.ui.home

import android.os.SystemClock
import android.view.KeyEvent
import android.view.ViewConfiguration
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The view-mode selector that a long Select opens on home: its rows set the games view, its button opens the view's settings. */
@RunWith(RobolectricTestRunner::class)
class ViewModeSelectorJobTest : AppTestSupport.AppTest() {
    /** Holds Select past the long-press timeout until the selector is shown: keys reach home once it is interactive. */
    private fun openSelector(activity: MainActivity) = AppTestSupport.awaitClock {
        val root = activity.window.decorView
        val down = SystemClock.uptimeMillis()
        root.dispatchKeyEvent(KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT, 0))
        val up = down + ViewConfiguration.getLongPressTimeout() + 100
        root.dispatchKeyEvent(KeyEvent(down, up, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_SELECT, 0))
        Unit.takeIf { activity.getString(R.string.view_mode_title) in AppTestSupport.texts(root) }
    }

    /** Waits until the focused node is the one that shows [label] (a row's text, a button's description). */
    private fun awaitFocusOn(activity: MainActivity, label: String) = AppTestSupport.awaitClock {
        AppTestSupport.nodes(activity.window.decorView).firstOrNull { node ->
            node.config.getOrNull(SemanticsProperties.Focused) == true && AppTestSupport.subtree(node).any { it.shows(label) }
        }
    }

    private fun SemanticsNode.shows(label: String) =
        config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == label } ||
            label in config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }

    private fun shown(activity: MainActivity, visible: Boolean) = AppTestSupport.awaitClock {
        Unit.takeIf { (activity.getString(R.string.view_mode_title) in AppTestSupport.texts(activity.window.decorView)) == visible }
    }

    @Test
    fun aLongSelectOpensTheSelectorWhoseRowSetsTheGamesViewAndBackGivesHomeTheKeys() {
        val activity = AppTestSupport.startHome("nes/Star Quest (USA).nes", "nes/Rally (Europe).nes", "snes/Mario (USA).sfc")
        val root = activity.window.decorView
        val settings = activity.settingsViewModel
        fun mode() = settings.settingsUiState.value.gameViewMode
        assertEquals(GameViewMode.Carousel, mode())

        // The selector lists the games views, the focus on the current one's row.
        openSelector(activity)
        val labels = listOf(R.string.view_mode_list, R.string.view_mode_carousel, R.string.view_mode_grid).map(activity::getString)
        assertTrue(AppTestSupport.texts(root).containsAll(labels))
        awaitFocusOn(activity, labels[1])

        // NES has no view of its own: a first press on the list's row stages it (shown as a preview), a second sets it.
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_UP)
        awaitFocusOn(activity, labels[0])
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        AppTestSupport.awaitClock { settings.settingsUiState.value.previewGameViewMode?.takeIf { it == GameViewMode.List } }
        assertEquals(GameViewMode.Carousel, mode())
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        AppTestSupport.awaitClock { mode().takeIf { it == GameViewMode.List } }
        shown(activity, false)
        // The list shows the focused game's title in its row and again in its pane.
        AppTestSupport.awaitClock { Unit.takeIf { AppTestSupport.texts(root).count { it == "Rally" } == 2 } }
        assertEquals(null, settings.settingsUiState.value.previewGameViewMode)

        // Back (B) closes the selector without a change, and home takes the D-pad again.
        openSelector(activity)
        awaitFocusOn(activity, labels[0])
        AppTestSupport.press(activity, KeyEvent.KEYCODE_BUTTON_B)
        shown(activity, false)
        assertEquals(GameViewMode.List, mode())
        AppTestSupport.awaitClock {
            AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
            activity.homeViewModel.homeSessionStore.activeGameIndex.value.takeIf { it == 1 }
        }
    }

    @Test
    fun theSelectorsSettingsButtonOpensTheCurrentViewsSettings() {
        val activity = AppTestSupport.startHome("nes/Rally (Europe).nes", "snes/Mario (USA).sfc")
        val settings = activity.settingsViewModel

        openSelector(activity)
        awaitFocusOn(activity, activity.getString(R.string.view_mode_carousel))
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        awaitFocusOn(activity, activity.getString(R.string.view_mode_settings))
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        AppTestSupport.awaitClock { settings.settingsUiState.value.viewSettingsDraft?.takeIf { it.sourceMode == GameViewMode.Carousel } }
        shown(activity, false)
        assertEquals(GameViewMode.Carousel, settings.settingsUiState.value.gameViewMode)
    }
}
