package com.obnelia.launcher.ui.home.strategies

import android.content.Intent
import android.view.KeyEvent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.ExternalNavRequest
import com.obnelia.launcher.ui.home.ExternalNavRequests
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The games views chosen in settings (carousel, list, grid, the grid with its detail pane) show the entered platform's
 * games, and what they show as focused follows the keys, as does the background (the focused game's fanart); browsing
 * games leaves the platform level behind. The platform browser's grid shows the platforms and its focus follows the keys.
 * The carousel and the grid lay their cards between the top bar and the action bar.
 */
@RunWith(RobolectricTestRunner::class)
class GamesViewsJobTest : AppTestSupport.AppTest() {
    /** Presses [keyCode] until the focus is on [index]: keys reach the view once it is interactive, later when loaded. */
    private fun press(activity: MainActivity, keyCode: Int, index: Int) = AppTestSupport.awaitClock {
        AppTestSupport.press(activity, keyCode)
        activity.homeViewModel.homeSessionStore.activeGameIndex.value.takeIf { it == index }
    }

    /** The clickable card of the game titled [title]: the last one laid out before the title beside it, else the title's own. */
    private fun card(activity: MainActivity, title: String): SemanticsNode? {
        val text = AppTestSupport.nodes(activity.window.decorView)
            .firstOrNull { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text == title } }
        val siblings = text?.parent?.children ?: return null
        return siblings.take(siblings.indexOfFirst { it.id == text.id }).lastOrNull { SemanticsActions.OnClick in it.config }
            ?: text.parent?.takeIf { SemanticsActions.OnClick in it.config }
    }

    /** How much the clickable card of the game titled [title] is scaled. */
    private fun cardScale(activity: MainActivity, title: String): Float? = card(activity, title)?.scale()

    /** The games that the media shown in the right two fifths of the screen (the detail pane) describe. */
    private fun paneMedia(activity: MainActivity): List<String> {
        val titles = activity.homeViewModel.homeUiState.value.games.map { it.title }
        return AppTestSupport.nodes(activity.window.decorView)
            .filter { it.boundsInRoot.left > activity.window.decorView.width * 0.6f }
            .flatMap { it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() } }
            .filter { it in titles }
    }

    private fun SemanticsNode.scale(): Float {
        val coordinates = layoutInfo.coordinates
        return (coordinates.localToRoot(Offset(size.width.toFloat(), 0f)).x - coordinates.localToRoot(Offset.Zero).x) / size.width
    }

    @Test
    fun eachViewShowsThePlatformsGamesAndItsFocusFollowsTheKeys() {
        val activity = AppTestSupport.startHome("nes/Star Quest (USA).nes", "nes/Rally (Europe).nes", "nes/Zelda (USA).nes", "snes/Mario (USA).sfc")
        val settings = activity.settingsViewModel
        val home = activity.homeViewModel
        fun shown() = AppTestSupport.texts(activity.window.decorView)
        fun backgroundIsFanartOf(title: String) =
            AppTestSupport.awaitClock { home.activeGameBackgroundUri.value?.takeIf { it == "file:///media/$title.png" } }

        // Each game has a fanart, and the fanart is chosen as the background.
        runBlocking {
            home.homeUiState.value.games.forEach { game ->
                AppTestSupport.database().gameMediaDao().insert(GameMedia("fanart-${game.id}", game.id, game.platformId!!,
                    MediaType.FANART, "file:///media/${game.title}.png", MediaSource.USER_FILE))
            }
        }
        settings.setUseFanartAsBackground(true)

        // With the platform browser on, NES is entered as a navigate intent does.
        settings.setEnablePlatformBrowser(true)
        AppTestSupport.awaitClock { settings.settingsUiState.value.enablePlatformBrowser.takeIf { it } }
        val nes = runBlocking { home.platformRepository.getAllPlatformsList() }.single { it.internalName == "nes" }.id
        ExternalNavRequests.request(MainActivity.externalNavRequestFrom(Intent(MainActivity.ACTION_NAVIGATE)
            .putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_PLATFORM).putExtra(MainActivity.EXTRA_PLATFORM_ID, nes), true)!!)

        // The carousel shows the focused game's card at full size and shrinks the others.
        settings.setGameViewMode(GameViewMode.Carousel)
        AppTestSupport.awaitClock { cardScale(activity, "Star Quest")?.takeIf { it < 0.7f && cardScale(activity, "Rally") == 1f } }
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT, 1)
        AppTestSupport.awaitClock { cardScale(activity, "Rally")?.takeIf { it < 0.7f && cardScale(activity, "Star Quest") == 1f } }
        backgroundIsFanartOf("Star Quest")

        // The list shows every game and the focused one's title again in its pane.
        settings.setGameViewMode(GameViewMode.List)
        AppTestSupport.awaitClock { shown().takeIf { it.count { text -> text == "Star Quest" } == 2 } }
        assertEquals(listOf("Rally", "Star Quest", "Zelda", "Star Quest"), shown().take(4))
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, 2)
        AppTestSupport.awaitClock { shown().takeIf { it.count { text -> text == "Zelda" } == 2 } }
        backgroundIsFanartOf("Zelda")

        // The grid shows every game, two a row here, and zooms the focused card.
        settings.setGameViewMode(GameViewMode.Grid)
        AppTestSupport.awaitClock { cardScale(activity, "Zelda")?.takeIf { it > 1f } }
        assertEquals(listOf("Rally", "Star Quest", "Zelda"), shown().take(3))
        press(activity, KeyEvent.KEYCODE_DPAD_UP, 0)
        AppTestSupport.awaitClock { cardScale(activity, "Rally")?.takeIf { it > 1f } }
        AppTestSupport.awaitClock { cardScale(activity, "Zelda")?.takeIf { it == 1f } }
        backgroundIsFanartOf("Rally")

        // With its detail pane on the right, the grid (one a row here) leaves the focused game's media to the pane,
        // which follows the focus.
        settings.setGridDetailPaneMode(GridDetailPaneMode.Right)
        AppTestSupport.awaitClock { paneMedia(activity).takeIf { it == listOf("Rally") } }
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN, 1)
        AppTestSupport.awaitClock { paneMedia(activity).takeIf { it == listOf("Star Quest") } }

        // Browsing the games in each view kept the session (and a second screen) at the games level.
        assertEquals(BrowsingLevel.Games, home.homeSessionStore.browsingLevel.value)
        assertEquals(BrowsingLevel.Games, activity.dualScreenManager.browsingLevel.value)
    }

    @Test
    fun thePlatformBrowsersGridShowsThePlatformsAndItsFocusFollowsTheKeys() {
        val activity = AppTestSupport.startHome("nes/Rally (Europe).nes", "snes/Mario (USA).sfc", "gb/Tetris (World).gb")
        val settings = activity.settingsViewModel
        val home = activity.homeViewModel
        val ids = runBlocking { home.platformRepository.getAllPlatformsList() }.associate { it.displayName to it.id }
        /** Presses [keyCode] until the browser's focus is on [platform] (keys reach the grid once its transition is over), then waits for its card to be enlarged. */
        fun press(keyCode: Int, platform: String) {
            AppTestSupport.awaitClock {
                AppTestSupport.press(activity, keyCode)
                home.browsingPlatformId.value.takeIf { it == ids[platform] }
            }
            AppTestSupport.awaitClock { cardScale(activity, platform)?.takeIf { it > 1f } }
        }

        // The platform browser as a grid (four cards a row): a card for each platform, the first one's enlarged.
        settings.setPlatformBrowserViewMode(PlatformBrowserViewMode.Grid)
        settings.setEnablePlatformBrowser(true)
        AppTestSupport.awaitClock { settings.settingsUiState.value.takeIf { it.enablePlatformBrowser && it.platformBrowserViewMode == PlatformBrowserViewMode.Grid } }
        ExternalNavRequests.request(ExternalNavRequest.ShowPlatformBrowser)
        AppTestSupport.awaitClock { cardScale(activity, "NES")?.takeIf { it > 1f } }
        assertEquals(listOf("NES", "SNES", "GB"), AppTestSupport.texts(activity.window.decorView).take(3))
        assertEquals(BrowsingLevel.Platforms, home.browsingLevel.value)

        // Right steps to the next card; down, with no full row below, to the last one; up, with no row above, stays.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, "SNES")
        press(KeyEvent.KEYCODE_DPAD_DOWN, "GB")
        AppTestSupport.press(activity, KeyEvent.KEYCODE_DPAD_UP)
        AppTestSupport.idle(500)
        assertEquals(ids["GB"], home.browsingPlatformId.value)
        press(KeyEvent.KEYCODE_DPAD_LEFT, "SNES")

        // Confirm enters the platform focused.
        AppTestSupport.press(activity, KeyEvent.KEYCODE_BUTTON_A)
        AppTestSupport.awaitClock { home.homeUiState.value.games.map { it.title }.takeIf { it == listOf("Mario") } }
        assertEquals(BrowsingLevel.Games, home.browsingLevel.value)
        assertEquals(ids["SNES"], home.homeUiState.value.currentPlatformId)
    }

    private fun bounds(activity: MainActivity, text: (String) -> Boolean): Rect = AppTestSupport.nodes(activity.window.decorView)
        .first { node -> node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { text(it.text) } }.boundsInRoot

    @Test @GraphicsMode(GraphicsMode.Mode.NATIVE) @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    fun theCarouselAndTheGridLayTheirCardsBetweenTheTopBarAndTheActionBar() {
        val titles = listOf("Alpha Quest", "Bravo", "Comet", "Delta", "Echo", "Falcon", "Gamma", "Harbor")
        val activity = AppTestSupport.startHome(*titles.map { "nes/$it (USA).nes" }.toTypedArray())
        val settings = activity.settingsViewModel
        // The top bar ends below the platform tab and the clock; the action bar starts at its counter and its chips.
        fun topBarBottom() = maxOf(bounds(activity) { it == "NES" }.bottom, bounds(activity) { Regex("\\d+:\\d\\d.*").matches(it) }.bottom)
        fun actionBarTop() = minOf(bounds(activity) { it == "1 / 8" }.top, AppTestSupport.nodes(activity.window.decorView).first {
            activity.getString(R.string.game_view_mode_action) in it.config.getOrElse(SemanticsProperties.ContentDescription) { emptyList() }
        }.boundsInRoot.top)

        // The carousel: the focused card whole between the bars at full size, its name under it, the next card beside it.
        settings.setGameViewMode(GameViewMode.Carousel)
        val focused = AppTestSupport.awaitClock { card(activity, "Alpha Quest")?.boundsInRoot?.takeIf { it.height > 0f } }
        val name = bounds(activity) { it == "Alpha Quest" }
        assertTrue("$focused under ${topBarBottom()}", focused.top >= topBarBottom())
        assertTrue("$name over ${actionBarTop()}", focused.bottom <= name.top && name.bottom <= actionBarTop())
        val next = card(activity, "Bravo")!!.boundsInRoot
        assertTrue("$next beside $focused", next.left >= focused.right && next.left < activity.window.decorView.width)
        assertTrue(next.height < focused.height)

        // The grid: its first row starts below the platform tab and the clock.
        settings.setGameViewMode(GameViewMode.Grid)
        val first = AppTestSupport.awaitClock { card(activity, "Alpha Quest")?.boundsInRoot?.takeIf { it.width < focused.width } }
        assertTrue("$first under ${topBarBottom()}", first.top >= topBarBottom())
    }
}
