package com.obnelia.launcher.ui.home.viewmodels

import android.content.Intent
import android.os.Looper
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.repositories.SetupRepository
import com.obnelia.launcher.managers.OnboardingPhase
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app drawer: installed apps are listed, one is pinned and one is launched. */
@RunWith(RobolectricTestRunner::class)
class AppDrawerJobTest : AppTestSupport.AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun drawerListsInstalledAppsPinsOneAndLaunchesIt() {
        val apps = AppTestSupport.installLauncherApps("org.example.snake", "org.example.notes")
        SetupRepository(app).setOnboardingPhase(OnboardingPhase.Complete)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val home = activity.homeViewModel

        home.toggleAppDrawer()
        AppTestSupport.awaitMain("apps listed", 300, 100) { home.homeUiState.value.installedApps.size >= 2 }
        assertEquals(true, home.homeUiState.value.showAppDrawer)
        assertEquals(apps.map { it.packageName }.sorted(), home.homeUiState.value.installedApps.map { it.packageName }.sorted())

        activity.settingsViewModel.toggleAppPin("org.example.snake")
        AppTestSupport.awaitMain("app pinned", 300, 100) { home.homeUiState.value.pinnedApps.isNotEmpty() }
        assertEquals(listOf("org.example.snake"), home.homeUiState.value.pinnedApps.map { it.packageName })

        home.launchApp(home.homeUiState.value.pinnedApps.single())
        val started = shadowOf(app).nextStartedActivity
        assertEquals(apps[0], started.component)
        assertEquals(Intent.ACTION_MAIN, started.action)
        AppTestSupport.awaitMain("drawer closed", 300, 100) { !home.homeUiState.value.showAppDrawer }
        assertEquals(false, home.homeUiState.value.showAppDrawer)
    }

    @Test
    fun launchingAnAppUninstalledSinceTheDrawerListedItLeavesTheDrawerOpenAndNotLaunching() {
        AppTestSupport.installLauncherApps("org.example.snake")
        SetupRepository(app).setOnboardingPhase(OnboardingPhase.Complete)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val home = activity.homeViewModel
        home.toggleAppDrawer()
        AppTestSupport.awaitMain("apps listed", 300, 100) { home.homeUiState.value.installedApps.isNotEmpty() }
        val snake = home.homeUiState.value.installedApps.single()

        shadowOf(app.packageManager).removePackage("org.example.snake")
        shadowOf(app).checkActivities(true)
        home.launchApp(snake)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(false, home.homeUiState.value.isAppLaunching)
        assertEquals(true, home.homeUiState.value.showAppDrawer)
    }
}
