package com.obnelia.launcher

import android.content.pm.PackageManager
import android.view.View
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.lifecycle.ViewModelProvider
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
import com.obnelia.launcher.data.preferences.WallViewPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.managers.DualScreenManager
import com.obnelia.launcher.ui.home.WallPlatformPreviewMode
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.home.viewmodels.RetroAchievementsOverlayViewModel
import com.obnelia.launcher.ui.screens.PhysicalSecondaryViewModel
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplayManager

/** The second screen's action bar and what it opens: the board's widget chooser, the wall's settings, the mirror's controls; the wall's achievements overlay. */
@RunWith(RobolectricTestRunner::class)
class SecondaryScreenJobTest : AppTestSupport.AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    private lateinit var screen: View

    /** Dual screen enabled on a second display starts the secondary home there, on the page of [widget]. */
    private fun startSecondary(widget: SecondaryWidget, before: (MainActivity) -> Unit = {}): SecondaryDisplayActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(1000) }.get()
        before(main)
        ShadowDisplayManager.addDisplay("w640dp-h480dp")
        main.settingsViewModel.setDualScreenEnabled(true)
        idle(500)
        val secondary = Robolectric.buildActivity(SecondaryDisplayActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        screen = secondary.window.decorView
        val pages = ViewModelProvider(secondary)[PhysicalSecondaryViewModel::class.java]
        pages.updatePageIndex(pages.screenConfig.value.widgets.indexOf(widget))
        idle(1000)
        return secondary
    }

    private fun nodes() = AppTestSupport.nodes(screen)

    private fun SemanticsNode.shows(label: String) =
        config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == label } ||
            config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }.contains(label)

    private fun shown(label: String) = nodes().any { it.shows(label) }

    /** Lets the clock run until [value] gives non-null, for up to 20 s of it. */
    private fun <T : Any> awaitScreen(what: String, value: () -> T?): T {
        repeat(80) { value()?.let { return it }; idle(250) }
        throw AssertionError("not on the secondary screen: $what")
    }

    /** Clicks the innermost clickable that shows [label] as a text or a description. */
    private fun clickOn(label: String) {
        val node = awaitScreen(label) { nodes().lastOrNull { SemanticsActions.OnClick in it.config && AppTestSupport.subtree(it).any { n -> n.shows(label) } } }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle(500)
    }

    private fun awaitShown(vararg labels: String) = awaitScreen(labels.joinToString()) { true.takeIf { labels.all(::shown) } }

    @Test
    fun addWidgetActionOfTheBoardOpensTheChooserAndTheChosenWidgetTakesTheFreeSlot() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_APP_WIDGETS, true)
        startSecondary(SecondaryWidget.ExternalWidgetBoard)

        clickOn("Add widget")
        clickOn("Recently played")

        val stored = SecondaryScreenPreferences(app).externalWidgetBoardConfig.value
        assertEquals(WidgetBoardSlotAssignment.BoardWidget(BoardWidgetType.RecentlyPlayedWidget), stored.assignmentFor(ExternalWidgetSlotId.SlotA))
    }

    @Test
    fun wallSettingsActionOpensThePopupWhoseChoiceIsSaved() {
        // The platform wall: the main screen shows the platform browser (with it off, home is at the games level).
        startSecondary(SecondaryWidget.Wall) { it.settingsViewModel.setEnablePlatformBrowser(true) }

        clickOn("Open settings")
        awaitShown("Platform wall")
        clickOn("Last played")

        val stored = WallViewPreferences(app, AppSettingsRepository(app)).settings.value
        assertEquals(WallPlatformPreviewMode.LastPlayed, stored.platform.previewMode)
    }

    @Test
    fun wallLayoutRowClosesThePopupAndAsksTheEditorForTheWall() {
        startSecondary(SecondaryWidget.Wall) { it.settingsViewModel.setEnablePlatformBrowser(true) }

        clickOn("Open settings")
        clickOn("Layout")

        val store = main.slideLayoutEditorSessionStore
        // The editor opens after reading the wall's stored layout off the main thread.
        awaitScreen("the editor asked for the wall") { true.takeIf { store.pendingSurface == SlideSurface.Wall || store.isEditing(SlideSurface.Wall) } }
        awaitScreen("the popup closed") { true.takeIf { !shown("Platform wall") } }
    }

    @Test
    fun wallShowsThePlatformTheMainScreenBrowses() {
        val nes = Platform(internalName = "nes", displayName = "Nintendo", colorHex = "#000000", order = 0)
        runBlocking {
            AppTestSupport.database().platformDao().insert(nes)
            AppTestSupport.database().romDao().insertAll(listOf(
                RomEntry(id = "quest", platformId = nes.id, uri = "content://x/quest", fileName = "quest.nes", displayName = "Star Quest", lastLaunched = 1000L),
            ))
        }
        startSecondary(SecondaryWidget.Wall)

        // The platform card of the main screen's platform, with the game last played on it.
        awaitShown("Nintendo", "Star Quest")
    }

    @Test
    fun mirrorActionsReachTheMirrorManager() {
        startSecondary(SecondaryWidget.MainScreenMirror) { it.settingsViewModel.togglePhysicalWidget(SecondaryWidget.MainScreenMirror, true) }
        val mirror = main.mainScreenMirrorManager
        mirror.setCaptureEnabled(true)

        clickOn("Mirror settings")
        assertTrue(mirror.showSettingsOverlay.value)
        clickOn("Stop mirroring")
        assertTrue(!mirror.captureEnabled.value && !mirror.showSettingsOverlay.value)
    }

    @Test
    fun achievementsOfAWallGameShowOnTheSecondScreenAndItsActionsWork() {
        val server = AppTestSupport.startStubServer()
        try {
            val nes = AppTestSupport.addAchievementsGame(server)
            val secondary = startSecondary(SecondaryWidget.Wall)
            main.settingsViewModel.setRetroAchievementsUsername("tester")
            main.settingsViewModel.setRetroAchievementsApiKey("ra-test-key")
            idle(500)

            // What the wall's achievements strip calls for its game.
            ViewModelProvider(secondary)[RetroAchievementsOverlayViewModel::class.java]
                .openWallGameAchievementsOverlay(DualScreenManager.GameInfo(romId = "quest", platformId = nes.id, gameName = "Star Quest", platformName = "NES"))
            awaitShown("Lift Off", "5 / 30 points")
            // The overlay's view-mode chip goes through the secondary home's actions: the list names every achievement.
            clickOn("Icons")
            awaitShown("Home Again")
        } finally {
            AppTestSupport.stopStubServer(server)
        }
    }
}
