package com.obnelia.launcher.ui.home.viewmodels

import android.view.KeyEvent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.await
import com.obnelia.launcher.AppTestSupport.awaitClock
import com.obnelia.launcher.AppTestSupport.press
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.ui.home.GameSortOrder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen's game order (alphabetical, favourites first) and the random game pick over a scanned library. */
@RunWith(RobolectricTestRunner::class)
class HomeGamesOrderJobTest : AppTestSupport.AppTest() {
    /** NES with three games and SNES with one, scanned from a folder tree; home started on NES. */
    private fun startHome(): MainActivity {
        val activity = AppTestSupport.startHome("nes/Charlie.nes", "nes/Alpha.nes", "nes/Bravo.nes", "snes/Solo.sfc")
        await { activity.homeViewModel.homeUiState.value.games.takeIf { it.size == 3 } }
        return activity
    }

    @Test
    fun favouritesFirstSortsTheShownGamesAndFollowsAFavouriteChange() {
        val activity = startHome()
        val home = activity.homeViewModel
        fun titles() = home.homeUiState.value.games.map { it.title }
        val nes = home.homeUiState.value.currentPlatformId!!
        fun id(title: String) = home.homeUiState.value.games.single { it.title == title }.id
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), titles())

        activity.gameOptionsViewModel.toggleFavorite(id("Charlie"), nes)
        await { home.homeUiState.value.games.singleOrNull { it.title == "Charlie" && it.isFavorite } }
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), titles())

        activity.settingsViewModel.setGameSortOrder(GameSortOrder.FavoritesFirst)
        await { titles().takeIf { it.first() == "Charlie" } }
        assertEquals(listOf("Charlie", "Alpha", "Bravo"), titles())
        assertEquals(GameSortOrder.FavoritesFirst, activity.settingsViewModel.settingsUiState.value.gameSortOrder)

        // A favourite set while favourites come first moves the game up without a reload.
        activity.gameOptionsViewModel.toggleFavorite(id("Bravo"), nes)
        await { titles().takeIf { it == listOf("Bravo", "Charlie", "Alpha") } }
        activity.gameOptionsViewModel.toggleFavorite(id("Charlie"), nes)
        await { titles().takeIf { it == listOf("Bravo", "Alpha", "Charlie") } }

        activity.settingsViewModel.setGameSortOrder(GameSortOrder.Alphabetical)
        await { titles().takeIf { it == listOf("Alpha", "Bravo", "Charlie") } }
    }

    @Test
    fun aRandomGameIsOneOfThePlatformsGamesAndNeedsTwoOfThem() {
        val home = startHome().homeViewModel
        val nes = home.homeUiState.value.currentPlatformId!!
        val snes = runBlocking { home.platformRepository.getAllPlatformsList() }.single { it.internalName == "snes" }.id

        val picks = runBlocking { (1..30).map { home.fetchRandomGameTile(nes)!!.title } }.toSet()
        val names = runBlocking { home.fetchRandomGameNames(nes, 5) }

        assertTrue(picks.toString(), picks.size > 1 && picks.all { it in setOf("Alpha", "Bravo", "Charlie") })
        assertEquals(listOf("Alpha", "Bravo", "Charlie"), names.sorted())
        assertNull(runBlocking { home.fetchRandomGameTile(snes) })
        assertEquals(listOf("Solo"), runBlocking { home.fetchRandomGameNames(snes, 5) })
    }

    @Test
    fun theLetterJumpFilesTitlesStartingWithSmallKanaUnderTheYaWaAndKaRows() {
        val activity = AppTestSupport.startHome("nes/まつり.nes", "nes/ゃまと.nes", "nes/ヮダチ.nes", "nes/ヶーキ.nes")
        val home = activity.homeViewModel
        await { home.homeUiState.value.games.takeIf { it.size == 4 } }
        assertEquals(listOf("まつり", "ゃまと", "ヮダチ", "ヶーキ"), home.homeUiState.value.games.map { it.title })
        fun index() = home.homeSessionStore.activeGameIndex.value

        // The rows are か, ま, や, わ: R1 steps from ま to や (ゃ), わ (ヮ), then round to か (ヶ).
        awaitClock { press(activity, KeyEvent.KEYCODE_BUTTON_R1); index().takeIf { it != 0 } }
        assertEquals(1, index())
        press(activity, KeyEvent.KEYCODE_BUTTON_R1)
        assertEquals(2, index())
        press(activity, KeyEvent.KEYCODE_BUTTON_R1)
        assertEquals(3, index())
    }
}
