package com.obnelia.launcher.ui.home.reorder

import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.ui.home.ExternalNavRequest
import com.obnelia.launcher.ui.home.ExternalNavRequests
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Home's platform browser grid: a platform picked up by a long press moves with the D-pad as the grid steps its
 * cards (a row at a time up and down, an edge key does nothing), the grid shows it where it moved, and confirm
 * stores the order shown.
 */
@RunWith(RobolectricTestRunner::class)
class HomePlatformReorderJobTest : AppTestSupport.AppTest() {
    /** The edit badges ("Move <platform>") shown on the cards while the grid is in reorder mode. */
    private fun badges(activity: MainActivity) = AppTestSupport.nodes(activity.window.decorView)
        .flatMap { it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } }
        .filter { it.startsWith("Move ") }

    @Test
    fun aPlatformPickedUpMovesARowDownWithTheDpadAndConfirmStoresTheOrder() {
        val activity = AppTestSupport.startHome("nes/Rally (Europe).nes", "snes/Mario (USA).sfc", "gb/Tetris (World).gb", "gba/Golf (USA).gba")
        val settings = activity.settingsViewModel
        val root = activity.window.decorView
        fun order() = runBlocking { activity.homeViewModel.platformRepository.getAllPlatformsList() }.map { it.displayName }
        val ids = runBlocking { activity.homeViewModel.platformRepository.getAllPlatformsList() }.associate { it.displayName to it.id }
        assertEquals(listOf("NES", "SNES", "GB", "GBA"), order())

        // The platform browser as a grid of two cards a row: NES SNES / GB GBA.
        settings.setPlatformBrowserViewMode(PlatformBrowserViewMode.Grid)
        settings.setPlatformBrowserGridColumns(2)
        settings.setEnablePlatformBrowser(true)
        AppTestSupport.awaitClock {
            settings.settingsUiState.value.takeIf { it.enablePlatformBrowser && it.platformBrowserGridConfig.columnsPerRow == 2 }
        }
        ExternalNavRequests.request(ExternalNavRequest.ShowPlatformBrowser)

        // A long press on a card picks it up: the other cards show their edit badges.
        fun pickUp(name: String) {
            val card = AppTestSupport.awaitClock {
                AppTestSupport.nodes(root).lastOrNull { node ->
                    SemanticsActions.OnClick in node.config &&
                        AppTestSupport.subtree(node).any { name in it.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { text -> text.text } }
                }
            }.boundsInWindow.center
            val down = SystemClock.uptimeMillis()
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, card.x, card.y, 0))
            AppTestSupport.awaitClock { badges(activity).takeIf { it.size == 3 } }
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, card.x, card.y, 0))
            AppTestSupport.awaitClock { badges(activity).takeIf { it.size == 4 } }
        }
        pickUp("SNES")

        // Up on the top row is kept without a move; Down moves SNES a row, to the last slot, where the grid shows it
        // before anything is stored.
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_UP)
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        AppTestSupport.awaitMain("SNES shown in the last slot") { AppTestSupport.texts(root).take(4) == listOf("NES", "GB", "GBA", "SNES") }
        assertEquals(listOf("NES", "SNES", "GB", "GBA"), order())

        // Left moves it on from where it is shown, and the selection stays on SNES; confirm stores the order shown.
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        AppTestSupport.awaitMain("SNES shown in the third slot") { AppTestSupport.texts(root).take(4) == listOf("NES", "GB", "SNES", "GBA") }
        assertEquals(ids["SNES"], activity.homeViewModel.browsingPlatformId.value)
        AppTestSupport.press(activity, KeyEvent.KEYCODE_BUTTON_A)
        AppTestSupport.awaitMain("the new order stored", 500) { order() != listOf("NES", "SNES", "GB", "GBA") }
        assertEquals(listOf("NES", "GB", "SNES", "GBA"), order())
        AppTestSupport.awaitClock { badges(activity).takeIf { it.isEmpty() } }
        AppTestSupport.awaitClock { AppTestSupport.texts(root).take(4).takeIf { it == listOf("NES", "GB", "SNES", "GBA") } }
        assertEquals(ids["SNES"], activity.homeViewModel.browsingPlatformId.value)

        // Leaving the grid during a reorder ends it and stores the order shown.
        pickUp("GBA")
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_UP)
        AppTestSupport.awaitMain("GBA shown in the second slot") { AppTestSupport.texts(root).take(4) == listOf("NES", "GBA", "GB", "SNES") }
        settings.setPlatformBrowserViewMode(PlatformBrowserViewMode.Slides)
        AppTestSupport.awaitMain("the order stored on leaving the grid", 500) { order() == listOf("NES", "GBA", "GB", "SNES") }
    }
}
