/*
 * Adds a user-picked folder as a ROM root by running platform detection on it and matching the
 * results against the library by internal name. The single suspend invoke runs on the IO
 * dispatcher. It makes sure platform JSON data is loaded, gathers emulator candidates, and passes
 * them with an exclusion-pattern lookup to the detector. It then splits detected non-Android
 * platforms into matched ones, whose folders are persisted, and unmatched ones, which are returned
 * rather than created.
 */
package com.obnelia.launcher.domain.usecase

import android.content.Context
import android.net.Uri
import com.obnelia.launcher.data.repository.EmulatorRepository
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.ObneLiaConfigRepository
import com.obnelia.launcher.ui.home.detectInstalledEmulators
import com.obnelia.launcher.utils.PlatformDetector
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Adds a new ROM root (a folder the user picked) and wires any recognizable
 * subfolders to the matching platforms already in the library.
 */
class AddRomRootUseCase @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformRepository: PlatformRepository,
    private val emulatorRepository: EmulatorRepository,
    private val platformJsonRepository: PlatformJsonRepository,
    private val obneLiaConfigRepository: ObneLiaConfigRepository
) {

    /**
     * Detects platforms under [rootUri]. Detected platforms with no matching
     * platform in the library are returned in [Result.newPlatforms]; for the
     * others, their ROM folder locations are added and the ids of platforms
     * that gained at least one folder are returned in [Result.updatedPlatformIds].
     */
    suspend operator fun invoke(rootUri: Uri): Result = withContext(Dispatchers.IO) {
        // Platform JSON data is loaded only on first use; both the emulator scan and the detector
        // below receive this repository.
        if (!platformJsonRepository.isInitialized()) platformJsonRepository.initialize()

        val packageManager = context.packageManager
        val installedEmulators = detectInstalledEmulators(packageManager, platformJsonRepository, emulatorRepository)
        // Only entries flagged installed contribute, and duplicate package names collapse into one
        // set entry.
        val installedPackages = installedEmulators.filter { it.installed }.map { it.packageName }.toSet()

        val detected = PlatformDetector.detectAvailablePlatforms(
            context,
            installedEmulators,
            emulatorRepository,
            rootUri,
            platformJsonRepository,
            { folderName ->
                obneLiaConfigRepository.getExcludedFilePatterns(folderName)
            }
        )

        // Android platforms are left out of ROM folder wiring.
        val realPlatforms = detected.filter { !it.isAndroidPlatform }

        val existingPlatforms = platformRepository.getAllPlatforms().first()
        // Lowercased keys make matching case-insensitive, so a detected "SNES" finds a library
        // "snes"; if two library platforms share a lowercased name, associateBy keeps the last
        // one.
        val existingByName = existingPlatforms.associateBy { it.internalName.lowercase() }

        val missingStubs = mutableListOf<PlatformDetector.DetectedPlatform>()
        val updatedIds = mutableListOf<String>()
        for (detectedPlatform in realPlatforms) {
            val existing = existingByName[detectedPlatform.template.internalName.lowercase()]
            // Unmatched platforms get no folders persisted here and are only reported back in
            // newPlatforms.
            if (existing == null) {
                missingStubs.add(detectedPlatform)
                continue
            } else {
                var anyAdded = false
                for (location in detectedPlatform.romFolderLocations) {
                    // A null return counts as not added, while any non-null result marks this
                    // platform as updated.
                    val persisted = platformRepository.addRomFolder(
                        existing.id,
                        PlatformRepository.RomFolderData(
                            location.parentTreeUri.toString(),
                            location.subfolderDocId
                        )
                    )
                    if (persisted != null) {
                        anyAdded = true
                    }
                }
                // A matched platform whose folder calls all returned null stays out of
                // updatedPlatformIds, so that list can be shorter than the number of matched
                // platforms.
                if (anyAdded) updatedIds.add(existing.id)
            }
        }

        // allDetectedCount includes matched and unmatched platforms; for example, 5 detected with
        // 2 unmatched gives a count of 5 and two newPlatforms.
        Result(
            allDetectedCount = realPlatforms.size,
            newPlatforms = missingStubs,
            updatedPlatformIds = updatedIds,
            installedPackages = installedPackages
        )
    }

    /**
     * installedPackages holds the set built from the installed emulators before detection ran.
     */
    data class Result(
        val allDetectedCount: Int,
        val newPlatforms: List<PlatformDetector.DetectedPlatform>,
        val updatedPlatformIds: List<String>,
        val installedPackages: Set<String>
    )
}
