package com.obnelia.launcher.ui.home

import androidx.lifecycle.ViewModelProvider
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.managers.OnboardingPhase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Choosing installed apps as the games of the Android platform: the chosen app becomes a row of that platform. */
@RunWith(RobolectricTestRunner::class)
class AndroidAppSelectionJobTest : AppTestSupport.AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun selectedAppIsStoredAsAGameOfTheAndroidPlatform() {
        AppTestSupport.installLauncherApps("org.example.snake", "org.example.notes")
        val db = PlatformDatabase.getDatabase(app)
        val android = runBlocking {
            PlatformRepository(db).addPlatformWithFolderLocations(internalName = "android", displayName = "Android",
                colorHex = "#00FF00", primaryEmulatorPackage = null, isNativeAndroid = true)
        }
        SetupRepository(app).setOnboardingPhase(OnboardingPhase.Complete)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val selection = ViewModelProvider(activity)[AndroidAppSelectionViewModel::class.java]

        selection.init(android)
        AppTestSupport.awaitMain("apps listed", 300, 100) { !selection.uiState.value.isLoading }
        val snake = selection.uiState.value.apps.single { it.packageName == "org.example.snake" }
        selection.toggleApp(snake.selectionKey)
        selection.applyAndSync()
        AppTestSupport.awaitMain("selection saved", 300, 100) { !selection.uiState.value.isSyncing && !selection.uiState.value.hasUnsavedChanges }

        val rows = runBlocking { RomRepository(db, app.contentResolver, ScanActivityTracker()).getAllRomsForPlatformIncludingHidden(android) }
        assertEquals(1, rows.size)
        assertTrue(listOf(rows[0].id, rows[0].uri, rows[0].fileName).joinToString().contains("org.example.snake"))
        assertTrue(selection.uiState.value.apps.single { it.packageName == "org.example.snake" }.isEnabled)
    }
}
