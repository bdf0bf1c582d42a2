package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.AppTestSupport.idle
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.preferences.WallViewPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.TestAndroidKeyStore
import com.obnelia.launcher.ui.home.WallPlatformPreviewMode
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

/** The wall view's choices made in settings reach the settings state and are read back on the next start. */
@RunWith(RobolectricTestRunner::class)
class WallViewSettingsJobTest {
    companion object {
        @BeforeClass @JvmStatic
        fun keyStore() = TestAndroidKeyStore.install()
    }

    init {
        ShadowChoreographer.setPaused(true)
        AppTestSupport.freshFrames()
    }

    @After
    fun close() = AppTestSupport.closeDatabase()

    @Test
    fun wallChoicesReachTheSettingsStateAndAreKept() {
        val settings = Robolectric.buildActivity(MainActivity::class.java).setup().also { idle(1000) }.get().settingsViewModel

        settings.setWallPlatformPreviewMode(WallPlatformPreviewMode.LastPlayed)
        settings.setWallGameMetadataFields(setOf(GameMetadataField.Genre, GameMetadataField.Developer))
        idle(500)

        val shown = settings.settingsUiState.value.wallViewSettings
        assertEquals(WallPlatformPreviewMode.LastPlayed, shown.platform.previewMode)
        assertEquals(setOf(GameMetadataField.Genre, GameMetadataField.Developer), shown.game.metadataFields)
        val app = RuntimeEnvironment.getApplication()
        assertEquals(shown, WallViewPreferences(app, AppSettingsRepository(app)).settings.value)
    }
}
