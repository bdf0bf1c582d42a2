package com.obnelia.launcher.ui.home.settings.sections

import android.view.KeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.unit.Density
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.reorder.PlatformListReorderSession
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Settings › Platforms: a row grabbed, moved up with the d-pad and dropped; the new order is stored. */
@RunWith(RobolectricTestRunner::class)
class PlatformReorderJobTest : AppTestSupport.AppTest() {
    @Test
    fun grabbedRowMovedUpAndDroppedIsStoredInItsNewPlace() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
        val platforms = activity.platformRepository
        val mine = listOf("NES", "SNES", "GBA").mapIndexed { i, name ->
            Platform(internalName = name.lowercase(), displayName = name, colorHex = "#000000", order = i)
        }
        runBlocking { mine.forEach { PlatformDatabase.getDatabase(RuntimeEnvironment.getApplication()).platformDao().insert(it) } }
        val ids = mine.map { it.id }
        fun order() = runBlocking { platforms.getAllPlatformsList() }.filter { it.id in ids }.map { it.displayName }
        val shown = runBlocking { platforms.getAllPlatformsWithDetails().first() }.filter { it.platform.id in ids }.sortedBy { it.platform.order }
        val callbacks = object : PlatformsBrowseCallbacks {
            override val onPlatformClick: (PlatformWithDetails) -> Unit = {}
            override val onReorderPlatforms: (List<String>) -> Unit = activity.settingsViewModel::reorderPlatforms
            override val onRefreshPlatform: (PlatformWithDetails) -> Unit = {}
            override val onRefreshAllPlatforms: () -> Unit = {}
            override val onTogglePlatformVisibility: (PlatformWithDetails) -> Unit = {}
            override val onTriggerPlatformWizard: () -> Unit = {}
            override val onAddPlatform: () -> Unit = {}
            override val onEnableAllCollectionChanged: (Boolean) -> Unit = {}
            override val onEnableFavoritesCollectionChanged: (Boolean) -> Unit = {}
            override val onEnableRecentlyPlayedCollectionChanged: (Boolean) -> Unit = {}
            override val onEnableCollectionsPlatformChanged: (Boolean) -> Unit = {}
        }
        val session = PlatformListReorderSession()
        val view = activity.window.decorView
        val scope = CoroutineScope(AndroidUiDispatcher.Main)
        fun key(code: Int) = handleGrabbedKeyDown(session, activity.soundManager, view, shown, scope, LazyListState(), Density(1f), null, callbacks, code)

        toggleGrab(session, shown, null, activity.soundManager, view, callbacks, shown.last().platform.id)
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_UP)
        assertEquals(listOf("NES", "SNES", "GBA"), order())
        key(KeyEvent.KEYCODE_BUTTON_A)

        AppTestSupport.awaitMain("order stored", 200) { order().first() == "GBA" }
        assertEquals(listOf("GBA", "NES", "SNES"), order())
    }
}
