package com.obnelia.launcher.managers

import android.app.Activity
import android.content.Intent
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.preferences.MainScreenMirrorPreferences
import com.obnelia.launcher.services.MirrorProjectionCaptureService
import com.obnelia.launcher.ui.secondary.widgets.MirrorAnchorPreset
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Mirroring the main screen: the shown mirror asks for capture consent and starts capturing; its region is kept and shown in settings. */
@RunWith(RobolectricTestRunner::class)
class MainScreenMirrorJobTest : AppTestSupport.AppTest() {
    @Test
    fun activeMirrorAsksForConsentThenStartsCaptureAndKeepsItsRegion() {
        val app = RuntimeEnvironment.getApplication()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(1000) }.get()
        val mirror = main.mainScreenMirrorManager

        mirror.setMirrorWidgetActive(true)
        val consent = AppTestSupport.await { shadowOf(main).nextStartedActivityForResult }
        assertEquals(ProjectionPermissionState.WaitingForPermission, mirror.projectionPermissionState.value)
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, Intent())

        val started = generateSequence { shadowOf(app).nextStartedService }.map { it.component?.className }.toList()
        assertEquals(started.toString(), 1, started.count { it == MirrorProjectionCaptureService::class.java.name })
        assertEquals(ProjectionPermissionState.Active, mirror.projectionPermissionState.value)

        main.settingsViewModel.setMainScreenMirrorAnchorPreset(MirrorAnchorPreset.BottomRight)
        main.settingsViewModel.setMainScreenMirrorZoomLevel(9f)
        val stored = MainScreenMirrorPreferences(app).config.value
        assertEquals(MirrorAnchorPreset.BottomRight to 4f, stored.anchorPreset to stored.zoomLevel)
        AppTestSupport.await { main.settingsViewModel.settingsUiState.value.mainScreenMirrorConfig.takeIf { it == stored } }
    }
}
