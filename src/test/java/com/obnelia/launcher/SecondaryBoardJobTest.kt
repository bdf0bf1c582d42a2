package com.obnelia.launcher

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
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

    @Test
    fun widgetPickedWhileTheActivityIsRecreatedIsStillSavedToItsSlot() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_APP_WIDGETS, true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(1000) }
        controller.get().activityCallbacksImpl.pickExternalWidget(ExternalWidgetSlotId.SlotA)
        val picker = AppTestSupport.await { shadowOf(controller.get()).nextStartedActivityForResult?.intent?.takeIf { it.action == AppWidgetManager.ACTION_APPWIDGET_PICK } }
        // The system picker binds the id it was given to the chosen provider.
        val id = picker.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)
        val clock = ComponentName("com.example.clock", "com.example.clock.ClockProvider")
        shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(id, AppWidgetProviderInfo().apply {
            provider = clock
            providerInfo = ActivityInfo().apply { packageName = clock.packageName; name = clock.className; nonLocalizedLabel = "Clock" }
        })

        // The activity is recreated with its saved state, as after a configuration change or process death.
        val saved = Bundle().also { controller.saveInstanceState(it).pause().stop().destroy() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup(saved).also { idle(1000) }.get()
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        idle(500)

        assertEquals(WidgetBoardSlotAssignment.ExternalAppWidget(id, clock.packageName, clock.className, "Clock"),
            SecondaryScreenPreferences(app).externalWidgetBoardConfig.value.assignmentFor(ExternalWidgetSlotId.SlotA))
    }
}
