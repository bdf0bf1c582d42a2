package com.obnelia.launcher.domain.usecase

import android.content.Context
import android.net.Uri
import com.obnelia.launcher.data.backup.BackupJson
import com.obnelia.launcher.data.backup.CustomPlatformExport
import com.obnelia.launcher.data.backup.ExportedPlatform
import com.obnelia.launcher.data.backup.ExportedUserPlayer
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.UserPlayerRepository
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Exports a custom platform and all of its user-defined players to a JSON file.
 *
 * Serialisation and file I/O run on [Dispatchers.IO].
 *
 * @param context      Injected application context used to open the output URI.
 * @param platformRepository  Source of the platform entity.
 * @param userPlayerRepository  Source of the player entities bound to the platform.
 */
class ExportCustomPlatformUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val userPlayerRepository: UserPlayerRepository,
) {
    sealed class ExportResult {
        data object Success : ExportResult()
        data class Error(val message: String) : ExportResult()
    }

    /**
     * @param platformId The ID of the platform to export.
     * @param outputUri  The content URI the JSON is written to.
     */
    suspend operator fun invoke(platformId: String, outputUri: Uri): ExportResult =
        withContext(Dispatchers.IO) {
            // Any exception from the lookup, the serialisation or the write becomes an Error
            // instead of reaching the caller.
            try {
                // A missing platform ends the export before players are read or the file is
                // opened.
                val platform = platformRepository.getPlatformById(platformId)
                    ?: return@withContext ExportResult.Error("Platform not found")

                // A platform with no players exports an empty players list rather than failing.
                val players = userPlayerRepository.getPlayersForPlatform(platformId)

                // Only the fields listed here reach the file. The platform ID is not among them.
                val export = CustomPlatformExport(
                    appVersion = "0.6.0-alpha06",
                    exportedAt = System.currentTimeMillis(),
                    platform = ExportedPlatform(
                        displayName = platform.displayName,
                        colorHex = platform.colorHex,
                        aspectRatio = platform.aspectRatio,
                        customExtensions = platform.customExtensions,
                        excludedExtensions = platform.excludedExtensions,
                        screenScraperSystemId = platform.screenScraperSystemId,
                        includeSubfolders = platform.includeSubfolders,
                    ),
                    players = players.map { player ->
                        ExportedUserPlayer(
                            name = player.name,
                            emulatorPackage = player.emulatorPackage,
                            amStartArguments = player.amStartArguments,
                            acceptedFilenameRegex = player.acceptedFilenameRegex,
                        )
                    },
                )

                // Closing the writer flushes its buffered UTF-8 text into the stream. The Error
                // branch is taken only when the resolver returns no stream.
                context.contentResolver.openOutputStream(outputUri)?.use { stream ->
                    stream.writer(Charsets.UTF_8).use { writer ->
                        BackupJson.gson.toJson(export, writer)
                    }
                } ?: return@withContext ExportResult.Error("Unable to write to file")

                ExportResult.Success
            } catch (e: Exception) {
                // An exception without a message still yields non-empty error text.
                ExportResult.Error(e.message ?: "Export failed")
            }
        }
}
