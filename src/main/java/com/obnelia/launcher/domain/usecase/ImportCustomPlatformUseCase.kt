/*
 * Imports a custom platform and its players from a JSON export chosen by URI. The entry point
 * reads the file through the content resolver with a size cap and parses it with the shared Gson
 * instance. It rejects newer schema versions. It then creates the platform under a unique internal
 * name and applies the folder options as a second update. Next it adds each exported player and
 * registers them with the JSON repository. Finally it reports any emulator packages that are not
 * installed, and any exception along the way becomes an error result.
 */
package com.obnelia.launcher.domain.usecase

import android.content.Context
import android.net.Uri
import com.obnelia.launcher.data.backup.BackupJson
import com.obnelia.launcher.data.backup.CustomPlatformExport
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.InputStreamReader
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImportCustomPlatformUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val userPlayerRepository: UserPlayerRepository,
    private val platformJsonRepository: PlatformJsonRepository
) {

    /**
     * The outcome is returned to the caller instead of thrown. Success carries the new platform's
     * id and the packages missing on this device, and Error carries a user-facing message.
     */
    sealed class ImportResult {
        data class Success(
            val platformId: String,
            val displayName: String,
            val missingPackages: List<String>
        ) : ImportResult()
        data class Error(val message: String) : ImportResult()
    }

    /**
     * Runs on the IO dispatcher because it does blocking stream reads and repository calls.
     */
    suspend operator fun invoke(inputUri: Uri): ImportResult = withContext(Dispatchers.IO) {
        try {
            val inputStream = context.contentResolver.openInputStream(inputUri)
                ?: return@withContext ImportResult.Error("Unable to read file")

            // The stream is read up to the 10 MB limit before any parsing, and closed afterwards.
            val bytes = inputStream.use { readLimited(it) }
                ?: return@withContext ImportResult.Error("File too large (max 10 MB)")

            // A null result from Gson is reported as an invalid format. Malformed JSON throws
            // instead and lands in the outer catch.
            val data = bytes.inputStream().use { stream ->
                InputStreamReader(stream, Charsets.UTF_8).use { reader ->
                    BackupJson.gson.fromJson(reader, CustomPlatformExport::class.java)
                }
            } ?: return@withContext ImportResult.Error("Invalid file format")

            // Only schema versions 1 and below are accepted, so a newer file is refused before
            // anything is stored.
            if (data.schemaVersion > 1) {
                return@withContext ImportResult.Error(
                    "Unsupported format version ${data.schemaVersion}. Update the app to import this file."
                )
            }

            val internalName = generateUniqueInternalName(data.platform.displayName)
            // The first exported player's package becomes the primary emulator. With no players
            // this is null.
            val firstPlayerPackage = data.players.firstOrNull()?.emulatorPackage

            val platformId = platformRepository.addPlatformWithFolderLocations(
                internalName = internalName,
                displayName = data.platform.displayName,
                colorHex = data.platform.colorHex,
                primaryEmulatorPackage = firstPlayerPackage,
                aspectRatio = data.platform.aspectRatio,
                isCustom = true,
                customExtensions = data.platform.customExtensions
            )

            // Apply folder options
            platformRepository.getPlatformById(platformId)?.let { platform ->
                platformRepository.updatePlatform(
                    platform.copy(
                        includeSubfolders = data.platform.includeSubfolders,
                        excludedExtensions = data.platform.excludedExtensions,
                        screenScraperSystemId = data.platform.screenScraperSystemId
                    )
                )
            }

            // Create players and collect them for JSON registration
            val importedPlayers = data.players.map { exportedPlayer ->
                userPlayerRepository.addUserPlayer(
                    platformId = platformId,
                    name = exportedPlayer.name,
                    emulatorPackage = exportedPlayer.emulatorPackage,
                    amStartArguments = exportedPlayer.amStartArguments,
                    acceptedFilenameRegex = exportedPlayer.acceptedFilenameRegex
                )
            }

            // Register players with the JSON repository
            platformJsonRepository.registerUserPlayers(
                importedPlayers.map { userPlayerRepository.toPlayer(it) }
            )

            // Emulator packages that are not installed on this device
            val missingPackages = data.players
                .filter { player ->
                    try {
                        // A package that is not installed makes this call throw, and any exception
                        // counts as missing.
                        context.packageManager.getPackageInfo(player.emulatorPackage, 0)
                        false
                    } catch (_: Exception) {
                        true
                    }
                }
                .map { it.emulatorPackage }

            ImportResult.Success(
                platformId = platformId,
                displayName = data.platform.displayName,
                missingPackages = missingPackages
            )
        } catch (e: Exception) {
            // Any exception, including parse and repository failures, becomes an Error. The
            // generic text is used when the exception has no message.
            ImportResult.Error(e.message ?: "Import failed")
        }
    }

    /**
     * Builds "custom_" plus the lowercased name, with runs of non-alphanumerics collapsed to
     * underscores, trimmed and cut to 40 characters, so "Super NES!" becomes custom_super_nes. If
     * that name is taken, the smallest free suffix from 2 up is appended: with custom_super_nes
     * and custom_super_nes_2 present, the result is custom_super_nes_3.
     */
    private suspend fun generateUniqueInternalName(displayName: String): String {
        val base = "custom_" + displayName.lowercase()
            .replace(Regex("[^a-z0-9]+"), "_")
            .trim('_')
            .take(40)
        val existing = platformRepository.getAllPlatformsList().map { it.internalName }.toSet()
        if (base !in existing) return base
        var suffix = 2
        while ("${base}_$suffix" in existing) suffix++
        return "${base}_$suffix"
    }

    /**
     * Copies the stream in 8 KB chunks and returns null as soon as the total would pass the limit.
     * A file of exactly 10 MB is accepted, while one more byte is rejected without reading the
     * rest.
     */
    private fun readLimited(stream: InputStream): ByteArray? {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(8192)
        while (true) {
            val n = stream.read(buffer)
            if (n < 0) return out.toByteArray()
            if (out.size() + n > MAX_IMPORT_FILE_SIZE) return null
            out.write(buffer, 0, n)
        }
    }

    companion object {
        /**
         * This is 10485760 bytes, compared against the running total in readLimited.
         */
        private const val MAX_IMPORT_FILE_SIZE = 10 * 1024 * 1024 // 10 MB
    }
}
