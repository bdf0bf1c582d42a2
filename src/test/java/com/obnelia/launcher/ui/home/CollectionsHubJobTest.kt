package com.obnelia.launcher.ui.home

import android.content.Intent
import android.view.KeyEvent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.entities.GameReference
import com.obnelia.launcher.data.repository.UserCollectionRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The collections platform: the hub lists the user's collections, confirm opens one's games, back returns to the list. */
@RunWith(RobolectricTestRunner::class)
class CollectionsHubJobTest : AppTestSupport.AppTest() {
    @Test
    fun theCollectionsPlatformListsTheCollectionsConfirmOpensOneAndBackReturnsToTheList() {
        val activity = AppTestSupport.startHome("nes/Star Quest (USA).nes", "nes/Rally (Europe).nes")
        val home = activity.homeViewModel
        fun shown() = AppTestSupport.texts(activity.window.decorView)
        val rally = home.homeUiState.value.games.single { it.title == "Rally" }
        val racing = runBlocking {
            UserCollectionRepository(AppTestSupport.database())
                .createCollectionWithGames("Racing", games = listOf(GameReference(rally.id, rally.platformId!!)))
        }
        // Shown in settings, the collections platform stands beside NES (B leads back from the games where the
        // platform browser is on); a navigate intent enters it.
        val settings = activity.settingsViewModel
        settings.setEnableCollectionsPlatform(true)
        settings.setEnablePlatformBrowser(true)
        AppTestSupport.awaitClock {
            settings.settingsUiState.value.takeIf { state ->
                state.enablePlatformBrowser && state.platforms.any { SystemCollections.isCollectionsPlatform(it.platform.id) }
            }
        }
        ExternalNavRequests.request(MainActivity.externalNavRequestFrom(Intent(MainActivity.ACTION_NAVIGATE)
            .putExtra(MainActivity.EXTRA_NAV_TARGET, MainActivity.NAV_TARGET_PLATFORM)
            .putExtra(MainActivity.EXTRA_PLATFORM_ID, SystemCollections.COLLECTIONS_ID), true)!!)
        AppTestSupport.awaitClock { home.browsingPlatformId.value?.takeIf(SystemCollections::isCollectionsPlatform) }
        AppTestSupport.awaitClock { shown().takeIf { "Racing" in it } }

        // Confirm on the focused collection opens it: its games replace the list once the card has flown in, and the
        // action bar names it.
        AppTestSupport.press(activity, KeyEvent.KEYCODE_BUTTON_A)
        AppTestSupport.awaitClock { shown().takeIf { "Rally" in it && it.count { text -> text == "Racing" } == 1 } }
        assertEquals(racing.id, home.selectedCollectionId.value)
        assertFalse("Star Quest" in shown())

        // Back leaves the collection for the list again.
        AppTestSupport.press(activity, KeyEvent.KEYCODE_BUTTON_B)
        AppTestSupport.awaitClock { shown().takeIf { "Racing" in it && "Rally" !in it } }
        assertEquals(null, home.selectedCollectionId.value)
    }
}
