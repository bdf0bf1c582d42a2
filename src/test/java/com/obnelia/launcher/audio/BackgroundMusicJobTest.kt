package com.obnelia.launcher.audio

import android.app.Application
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Looper
import android.provider.DocumentsContract
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.MainActivity
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.utils.FileTreeDocumentsProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/**
 * Background music: tracks under the assets folder chosen globally, for a platform and for a game play in that
 * order of precedence; other media taking audio focus and a game launch pause the music and it comes back.
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundMusicJobTest : AppTestSupport.AppTest() {
    private val app: Application = RuntimeEnvironment.getApplication()

    private fun awaitMain(what: String, done: () -> Boolean) = AppTestSupport.awaitMain(what, 3000, 100, done = done)

    /** The manager's audible player: its track and whether it plays. */
    private fun heard(manager: BackgroundMusicManager): Pair<String, Boolean>? {
        val state = BackgroundMusicManager::class.java.getDeclaredField("activeState").apply { isAccessible = true }.get(manager)
            ?: return null
        val player = state.javaClass.getDeclaredField("player").apply { isAccessible = true }.get(state) as MediaPlayer
        return shadowOf(player).dataSource.toString() to player.isPlaying
    }

    @Test
    fun chosenTrackPlaysByPrecedenceAndPausesForOtherMediaAndAGameLaunch() {
        val assets = File(app.filesDir, "Assets")
        File(assets, "media/audio").mkdirs()
        listOf("snes.ogg", "quest.ogg").forEach { File(assets, "media/audio/$it").writeText("music") }
        val picked = File(app.filesDir, "Download/menu.ogg").apply { parentFile!!.mkdirs(); writeText("menu music") }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val music = activity.backgroundMusicManager
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.scrapingViewModel.setAssetsBasePath(FileTreeDocumentsProvider.treeUri(assets).toString())

        // Audio › Background music: a track picked outside the assets folder is copied into it and chosen.
        val pickedUri = DocumentsContract.buildDocumentUriUsingTree(FileTreeDocumentsProvider.treeUri(picked.parentFile!!), picked.absolutePath)
        runBlocking { activity.settingsViewModel.saveBackgroundMusic(pickedUri) }
        assertEquals("menu music", File(assets, "media/audio/menu.ogg").readText())
        val library = runBlocking { activity.settingsViewModel.loadBackgroundMusicLibrary() }.associate { it.name to it.uri }
        assertEquals(listOf("menu.ogg", "quest.ogg", "snes.ogg"), library.keys.toList())
        fun playing(name: String) = DataSource.toDataSource(library.getValue(name)).toString() to true
        activity.settingsViewModel.setBackgroundMusicOverrideDelaySeconds(0f)
        awaitMain("global track") { heard(music) == playing("menu.ogg") }

        val snes = runBlocking {
            activity.platformRepository.addPlatform("snes", "SNES", "#000000", primaryEmulatorPackage = null).also {
                activity.romRepository.syncPlatformRoms(it, listOf(RomEntry(id = "quest", platformId = it,
                    uri = "content://x/quest", fileName = "quest.sfc", displayName = "Quest")))
                activity.settingsViewModel.selectPlatformBackgroundMusic(it, library.getValue("snes.ogg"))
            }
        }
        activity.homeViewModel.setActivePlatform(snes)
        awaitMain("platform track") { heard(music) == playing("snes.ogg") }

        runBlocking { activity.romRepository.updateGameBackgroundMusic("quest", snes, library.getValue("quest.ogg")) }
        // Quest is focused (home may have focused it already); its new track is looked up again, as home asks when a
        // focused game's music changes.
        music.setFocusedGame("quest", snes)
        music.refreshFocusedGameOverride()
        awaitMain("game track") { heard(music) == playing("quest.ogg") }

        val focus = shadowOf(app.getSystemService(AudioManager::class.java)).lastAudioFocusRequest.listener
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        awaitMain("paused for other media") { heard(music)?.second == false }
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN)
        awaitMain("resumed after other media") { heard(music) == playing("quest.ogg") }

        // A launch that leaves the launcher in front fades the music out, and it comes back after a short wait.
        music.fadeOutAndPause(true)
        awaitMain("paused by the fade-out") { heard(music)?.second == false }
        awaitMain("resumed while still in front") { heard(music) == playing("quest.ogg") }

        music.fadeOutAndPause(true)
        controller.pause().stop()
        awaitMain("released while the game runs") { heard(music) == null }
        controller.restart().resume()
        awaitMain("back after the game") { heard(music) == playing("quest.ogg") }
    }
}
