package com.obnelia.launcher.data.preferences

import android.app.Application
import com.obnelia.launcher.data.repositories.RomRootsRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Settings written by one repository instance are what a new instance (an app restart) reads. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsPersistenceTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun changedSettingsSurviveARestart() {
        WebUploadPreferences(app).apply {
            setPort(9090)
            setIdleTimeoutMinutes(5)
        }
        RomRootsRepository(app).apply {
            addUserRoot("content://tree/roms")
            addUserRoot("content://tree/more")
            removeUserRoot("content://tree/more")
            ignoreAutoRoot("content://tree/auto")
        }

        val upload = WebUploadPreferences(app)
        val roots = RomRootsRepository(app)
        assertEquals(9090, upload.port.value)
        assertEquals(5, upload.idleTimeoutMinutes.value)
        assertEquals(setOf("content://tree/roms"), roots.userRoots.value)
        assertEquals(setOf("content://tree/auto"), roots.ignoredAutoRoots.value)
    }

    @Test
    fun outOfRangeServerSettingsAreStoredAtTheirBounds() {
        WebUploadPreferences(app).apply {
            setPort(80)
            setIdleTimeoutMinutes(-3)
        }
        assertEquals(WebUploadPreferences.MIN_PORT, WebUploadPreferences(app).port.value)
        assertEquals(WebUploadPreferences.IDLE_TIMEOUT_OFF, WebUploadPreferences(app).idleTimeoutMinutes.value)
        WebUploadPreferences(app).setIdleTimeoutMinutes(2000)
        assertEquals(WebUploadPreferences.MAX_IDLE_TIMEOUT_MIN, WebUploadPreferences(app).idleTimeoutMinutes.value)
    }
}
