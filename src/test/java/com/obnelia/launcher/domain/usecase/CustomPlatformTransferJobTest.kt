package com.obnelia.launcher.domain.usecase

import android.app.Application
import android.content.pm.PackageInfo
import android.net.Uri
import com.obnelia.launcher.AppTestSupport
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A custom platform with its players exported to a JSON file and imported back as a new platform. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CustomPlatformTransferJobTest : AppTestSupport.DatabaseTest() {
    private val platforms = PlatformRepository(db)
    private val players = UserPlayerRepository(db.userPlayerDao())

    @Test
    fun exportedPlatformIsImportedUnderAFreeNameWithItsPlayers() = runBlocking {
        val id = platforms.addPlatformWithFolderLocations(internalName = "custom_arcade_box", displayName = "Arcade Box!",
            colorHex = "#AA3300", primaryEmulatorPackage = null, aspectRatio = 0.75f, isCustom = true, customExtensions = "zip,7z")
        platforms.updatePlatform(platforms.getPlatformById(id)!!.copy(includeSubfolders = false, excludedExtensions = "txt", screenScraperSystemId = 75))
        players.addUserPlayer(id, "Arcade Core", "org.example.arcade", "-n org.example.arcade/.Main -d {file.uri}", ".*\\.zip")
        players.addUserPlayer(id, "Other", "org.example.gone")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "org.example.arcade" })
        val document = Uri.parse("content://documents/arcade.json")
        val written = ByteArrayOutputStream().also { shadowOf(app.contentResolver).registerOutputStream(document, it) }
        fun importJson(json: String): ImportCustomPlatformUseCase.ImportResult = runBlocking {
            shadowOf(app.contentResolver).registerInputStream(document, json.byteInputStream())
            ImportCustomPlatformUseCase(app, platforms, players, PlatformJsonRepository(app))(document)
        }

        val exported = ExportCustomPlatformUseCase(app, platforms, players)(id, document)
        val imported = importJson(written.toString("UTF-8"))

        assertEquals(ExportCustomPlatformUseCase.ExportResult.Success, exported)
        val result = imported as ImportCustomPlatformUseCase.ImportResult.Success
        assertEquals(listOf("org.example.gone"), result.missingPackages)
        val copy = platforms.getPlatformById(result.platformId)!!
        assertEquals("custom_arcade_box_2", copy.internalName)
        assertEquals(listOf("Arcade Box!", "#AA3300", 0.75f, "zip,7z", "txt", 75, false, true),
            listOf(copy.displayName, copy.colorHex, copy.aspectRatio, copy.customExtensions, copy.excludedExtensions,
                copy.screenScraperSystemId, copy.includeSubfolders, copy.isCustom))
        val player = players.getPlayersForPlatform(result.platformId).sortedBy { it.name }.first()
        assertEquals(2, players.getPlayersForPlatform(result.platformId).size)
        assertEquals(listOf("Arcade Core", "org.example.arcade", "-n org.example.arcade/.Main -d {file.uri}", ".*\\.zip"),
            listOf(player.name, player.emulatorPackage, player.amStartArguments, player.acceptedFilenameRegex))

        val newer = importJson(written.toString("UTF-8").replace(Regex("\"schemaVersion\": ?1"), "\"schemaVersion\": 2"))
        assertEquals(true, (newer as ImportCustomPlatformUseCase.ImportResult.Error).message.startsWith("Unsupported format version 2"))
    }
}
