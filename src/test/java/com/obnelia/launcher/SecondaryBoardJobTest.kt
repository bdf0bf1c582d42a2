package com.obnelia.launcher

import android.content.pm.PackageManager
import androidx.lifecycle.ViewModelProvider
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.preferences.SecondaryScreenPreferences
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

/** The secondary home's widget board with the built-in system stats and recently played widgets. */
@RunWith(RobolectricTestRunner::class)
class SecondaryBoardJobTest : AppTestSupport.AppTest() {
    @Test
    fun boardShowsStatsAndRecentGamesFromTheLibraryAndKeepsItsSlots() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_APP_WIDGETS, true)
        val db = AppTestSupport.database()
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        runBlocking {
            db.platformDao().insert(nes)
            db.romDao().insertAll(listOf(
                RomEntry(id = "quest", platformId = nes.id, uri = "content://x/quest", fileName = "quest.nes", displayName = "Star Quest", lastLaunched = 1000L),
                RomEntry(id = "rally", platformId = nes.id, uri = "content://x/rally", fileName = "rally.nes", displayName = "Rally"),
            ))
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(1000) }.get()
        ShadowDisplayManager.addDisplay("w640dp-h480dp")
        main.settingsViewModel.setDualScreenEnabled(true)
        idle(500)
        main.activityCallbacksImpl.assignBoardWidget(ExternalWidgetSlotId.SlotA, BoardWidgetType.SystemStatsWidget)
        main.activityCallbacksImpl.assignBoardWidget(ExternalWidgetSlotId.SlotB, BoardWidgetType.RecentlyPlayedWidget)

        val secondary = Robolectric.buildActivity(SecondaryDisplayActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val pages = ViewModelProvider(secondary)[PhysicalSecondaryViewModel::class.java]
        pages.updatePageIndex(pages.screenConfig.value.widgets.indexOf(SecondaryWidget.ExternalWidgetBoard))
        idle(3000)

        val texts = AppTestSupport.texts(secondary.window.decorView)
        val board = texts.dropWhile { it != "Platforms" }
        assertEquals(texts.toString(), listOf("Platforms", "2", "Games"), board.take(3))
        assertEquals("1", texts[texts.indexOf("Platforms") - 1])
        assertEquals(texts.toString(), listOf("Recently played", "Star Quest"), board.dropWhile { it != "Recently played" })
        val stored = SecondaryScreenPreferences(app).externalWidgetBoardConfig.value
        assertTrue(stored.assignmentFor(ExternalWidgetSlotId.SlotA) == WidgetBoardSlotAssignment.BoardWidget(BoardWidgetType.SystemStatsWidget) &&
            stored.assignmentFor(ExternalWidgetSlotId.SlotB) == WidgetBoardSlotAssignment.BoardWidget(BoardWidgetType.RecentlyPlayedWidget))
    }
}
