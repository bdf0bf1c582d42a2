package com.obnelia.launcher.audio

import android.app.Application
import android.media.SoundPool
import android.os.Looper
import android.view.Display
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.R
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.data.repositories.SoundSettingsRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.scanning.ScanActivityTracker
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.managers.AppVisibilityTracker
import com.obnelia.launcher.ui.theme.AccentStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** UI sound effects: the accent style's clip at the user's volume, once loaded, and a switched-off sound stays silent. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SoundEffectsJobTest : AppTestSupport.DatabaseTest() {
    @After
    fun close() = AppVisibilityTracker.setDisplayStateForTesting(emptyList())

    @Test
    fun retroSelectSoundPlaysAtTheUiVolumeOnceLoadedAndADisabledSoundDoesNot() {
        AppVisibilityTracker.setDisplayStateForTesting(listOf(Display.DEFAULT_DISPLAY))
        val settings = AppSettingsRepository(app).apply { setAccentStyle(AccentStyle.Retro); setUiSoundVolume(0.5f) }
        val music = BackgroundMusicManager(app, settings, PlatformRepository(db),
            RomRepository(db, app.contentResolver, ScanActivityTracker()), CoroutineScope(Dispatchers.Unconfined))
        val manager = SoundManager(app, SoundSettingsRepository(app), AppEventBus(), music, settings)
        shadowOf(Looper.getMainLooper()).idle()
        val pool = shadowOf(SoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }.get(manager) as SoundPool)

        assertFalse("not loaded yet: queued", manager.play(SoundEvent.Select))
        pool.notifyResourceLoaded(R.raw.retro_clack_3, true)
        manager.toggleSound(SoundEvent.Settings, false)
        pool.notifyResourceLoaded(R.raw.retro_clack_1, true)

        assertEquals(listOf(0.35f), pool.getResourcePlaybacks(R.raw.retro_clack_3).map { it.leftVolume })
        assertFalse(manager.play(SoundEvent.Settings))
        assertFalse(pool.wasResourcePlayed(R.raw.retro_clack_1))
        assertFalse(pool.wasResourcePlayed(R.raw.sound_settings))
        assertFalse(SoundSettingsRepository(app).isSoundEnabled(SoundEvent.Settings))
    }
}
