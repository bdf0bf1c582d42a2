package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.ViewSettingsSaveResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Quick options: the view mode chosen for one platform and for all, and a platform's draft saved as its override. */
@RunWith(RobolectricTestRunner::class)
class ViewSettingsJobTest : AppTestSupport.AppTest() {
    @Test
    fun viewModeAndPlatformDraftAreStored() {
        val app = RuntimeEnvironment.getApplication()
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val db = PlatformDatabase.getDatabase(app)
        val nes = Platform(internalName = "nes", displayName = "NES", colorHex = "#000000", order = 0)
        runBlocking { db.platformDao().insert(nes) }
        fun stored() = runBlocking { db.platformViewConfigDao().getViewConfig(nes.id) }
        val settings = activity.settingsViewModel

        settings.scopedViewModeChanged(nes.id, GameViewMode.Grid)
        settings.scopedViewModeChanged(null, GameViewMode.List)
        AppTestSupport.awaitMain("platform mode stored") { stored()?.viewMode != null }
        assertEquals("Grid", stored()!!.viewMode)
        // The settings state follows the stored overrides; the draft's save starts from them.
        AppTestSupport.awaitMain("overrides observed") { settings.settingsUiState.value.platformViewOverrides[nes.id]?.viewMode == "Grid" }
        assertEquals(GameViewMode.List, AppSettingsRepository(app).gameViewMode.value)

        settings.openViewSettingsDraft(GameViewMode.Grid, nes.id, "NES", hasExistingOverride = true)
        settings.updateViewSettingsDraft { it.copy(gridCardSizeDp = 180f, gridShowCardOutline = false) }
        var result: ViewSettingsSaveResult? = null
        settings.saveDraftToPlatform { result = it }
        AppTestSupport.awaitMain("draft saved") { result != null }
        assertEquals(ViewSettingsSaveResult.Success, result)
        assertEquals(listOf("Grid", 180f, false), stored()!!.let { listOf(it.viewMode, it.gridCardSizeDp, it.gridShowCardOutline) })
        assertEquals(null, settings.settingsUiState.value.viewSettingsDraft)
    }
}
