package com.obnelia.launcher.ui.home

import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.net.Uri
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.press
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.ShortcutPinJobTest.PinnedShortcuts
import com.obnelia.launcher.data.PlatformDatabase
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.models.AppDrawerPinKey
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.data.repository.AndroidAppOverrideRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.managers.OnboardingPhase
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Choosing installed apps as the games of the Android platform: the chosen app becomes a row of that platform, and
 * confirm on its tile (or a chosen shortcut's) on home starts it.
 */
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

    @Test @Config(shadows = [PinnedShortcuts::class])
    fun aShortcutKeptWithoutHostPermissionKeepsNoCoverOfItsDeletedIcon() {
        AppTestSupport.installLauncherApps("org.example.snake")
        val launcherApps = shadowOf(app.getSystemService(LauncherApps::class.java)).apply { setHasShortcutHostPermission(true) }
        val winlator = object : ContextWrapper(app) { override fun getPackageName() = "com.winlator" }
        PinnedShortcuts.pinned.run { clear(); add(ShortcutInfo.Builder(winlator, "quake").setShortLabel("Quake").setIntent(Intent(Intent.ACTION_VIEW))
            .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888))).build()) }
        val quake = AppDrawerPinKey.shortcut("com.winlator", "quake")
        val db = PlatformDatabase.getDatabase(app)
        val android = runBlocking {
            PlatformRepository(db).addPlatformWithFolderLocations(internalName = "android", displayName = "Android", colorHex = "#00FF00",
                primaryEmulatorPackage = null, isNativeAndroid = true).also { AndroidAppOverrideRepository(db.androidAppOverrideDao()).setAppEnabled(it, quake, true) }
        }
        SetupRepository(app).setOnboardingPhase(OnboardingPhase.Complete)
        val selection = ViewModelProvider(Robolectric.buildActivity(MainActivity::class.java).setup().get())[AndroidAppSelectionViewModel::class.java]
        selection.init(android)
        AppTestSupport.awaitMain("apps listed", 300, 100) { !selection.uiState.value.isLoading }
        // The app's cover rows after toggling the snake app and applying: game and whether its icon file is there.
        fun toggleSnakeAndApply(): Set<Pair<String, Boolean>> {
            selection.toggleApp(selection.uiState.value.apps.single { it.packageName == "org.example.snake" }.selectionKey)
            selection.applyAndSync()
            AppTestSupport.awaitMain("selection saved", 300, 100) { !selection.uiState.value.isSyncing && !selection.uiState.value.hasUnsavedChanges }
            return runBlocking { db.gameMediaDao().getMediaByTypeForPlatform(android, MediaType.COVER) }
                .filter { it.source == MediaSource.APP_ICON }.map { it.romId to File(Uri.parse(it.uri).path!!).exists() }.toSet()
        }

        assertEquals(setOf(quake to true, "org.example.snake" to true), toggleSnakeAndApply())
        launcherApps.setHasShortcutHostPermission(false)
        assertEquals(emptySet<Pair<String, Boolean>>(), toggleSnakeAndApply())
    }

    @Test @Config(shadows = [PinnedShortcuts::class])
    fun confirmOnAnAppOrShortcutTileStartsItAndAnUninstalledAppFailsUnrecorded() {
        val (snake, notes) = AppTestSupport.installLauncherApps("org.example.snake", "org.example.notes")
        shadowOf(app.getSystemService(LauncherApps::class.java)).setHasShortcutHostPermission(true)
        val winlator = object : ContextWrapper(app) { override fun getPackageName() = "com.winlator" }
        PinnedShortcuts.pinned += ShortcutInfo.Builder(winlator, "doom").setShortLabel("Doom").setIntent(Intent(Intent.ACTION_VIEW)).build()
        val doom = AppDrawerPinKey.shortcut("com.winlator", "doom")
        val db = PlatformDatabase.getDatabase(app)
        runBlocking {
            val android = PlatformRepository(db).addPlatformWithFolderLocations(internalName = "android", displayName = "Android",
                colorHex = "#00FF00", primaryEmulatorPackage = null, isNativeAndroid = true)
            val chosen = AndroidAppOverrideRepository(db.androidAppOverrideDao())
            listOf(snake.packageName, notes.packageName, doom).forEach { chosen.setAppEnabled(android, it, true) }
        }
        SetupRepository(app).setOnboardingPhase(OnboardingPhase.Complete)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = activity.homeViewModel
        AppTestSupport.idle()
        home.refreshAllPlatforms()
        AppTestSupport.awaitMain("tiles listed", 300, 100) { home.homeUiState.value.games.size == 3 }
        shadowOf(app.packageManager).run { removeActivity(notes); removePackage(notes.packageName) }

        // Each tile in turn, the first last (the screen takes keys once the selection has moved): what confirm started
        // or showed.
        val outcomes = mutableListOf<Any>()
        listOf(1, 2, 0).forEach { tile ->
            AppTestSupport.awaitMain("tile $tile focused", 100, 100) {
                val at = home.homeSessionStore.activeGameIndex.value
                at == tile || false.also { press(activity, if (at < tile) KeyEvent.KEYCODE_DPAD_RIGHT else KeyEvent.KEYCODE_DPAD_LEFT) }
            }
            press(activity, KeyEvent.KEYCODE_BUTTON_A)
            outcomes += AppTestSupport.awaitClock {
                shadowOf(app).nextStartedActivity?.component
                    ?: listOf(PinnedShortcuts.started.lastOrNull(), ShadowToast.getTextOfLatestToast()).firstOrNull { it != null && it !in outcomes }
            }
        }

        assertEquals(listOf("No launch intent found for org.example.notes", snake, "com.winlator" to "doom"), outcomes)
        val recent = AppTestSupport.await { runBlocking { activity.romRepository.getRecentlyPlayedRoms() }.takeIf { rows -> rows.any { it.id == doom } } }
        assertEquals(setOf(snake.packageName, doom), recent.map { it.id }.toSet())
    }
}
