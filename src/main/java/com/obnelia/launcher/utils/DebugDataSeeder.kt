/*
 * Fills the platform and ROM repositories with generated test data: seedDebugData asks
 * generateDebugPlatforms for a list of DebugPlatform values, adds each as a platform, then stores
 * ROM entries built from that platform's game names. Every random choice goes through one Random
 * parameter, so a seeded instance reproduces the same platforms, game counts, aspect ratios and
 * file sizes, while UUIDs and timestamps still differ per run.
 */
package com.obnelia.launcher.utils

import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.ui.home.platformAspectRatioOptions
import java.util.UUID
import kotlin.random.Random

object DebugDataSeeder {
    private const val DEBUG_PLATFORM_COUNT = 10
    private const val LARGE_GAME_COUNT_MIN = 50
    private const val LARGE_GAME_COUNT_MAX = 200
    private const val SMALL_GAME_COUNT_MIN = 5
    private const val SMALL_GAME_COUNT_MAX = 20
    
    /**
     * Picked by (index - 1) modulo the list size, so a platform 11 would reuse the first color.
     */
    private val debugPlatformColors = listOf(
        "#E60012",
        "#5D3F6A",
        "#281A41",
        "#003791",
        "#008000", // Green
        "#FFA500", // Orange
        "#FFFF00", // Yellow
        "#0000FF", // Blue
        "#4B0082", // Indigo
        "#EE82EE"  // Violet
    )

    suspend fun seedDebugData(
        platformRepository: PlatformRepository,
        romRepository: RomRepository,
        random: Random = Random.Default
    ) {
        val platforms = generateDebugPlatforms(random)

        platforms.forEach { debugPlatform ->
            val platformId = platformRepository.addPlatform(
                internalName = debugPlatform.internalName,
                displayName = debugPlatform.displayName,
                colorHex = debugPlatform.colorHex,
                iconIdentifier = null,
                primaryEmulatorPackage = debugPlatform.emulatorPackage,
                coreName = debugPlatform.coreName,
                primaryPlayerUniqueId = null,
                romFolders = listOf("/storage/emulated/0/ObneLia/roms/${debugPlatform.internalName}"),
                aspectRatio = debugPlatform.aspectRatio,
            )

            // Each ROM takes the platformId returned by addPlatform, tying it to the platform row
            // just created; sizeBytes falls in [1 MiB, 1 GiB) because nextLong's upper bound is
            // exclusive.
            val roms = debugPlatform.games.map { gameName ->
                RomEntry(
                    id = UUID.randomUUID().toString(),
                    platformId = platformId,
                    uri = "file:///storage/emulated/0/ObneLia/roms/${debugPlatform.internalName}/$gameName.iso",
                    fileName = "$gameName.iso",
                    displayName = gameName,
                    sizeBytes = random.nextLong(1024L * 1024, 1024L * 1024 * 1024), // 1MB to 1GB
                    lastLaunched = System.currentTimeMillis()
                )
            }

            romRepository.replacePlatformRoms(platformId, roms)
        }
    }

    internal fun generateDebugPlatforms(
        random: Random = Random.Default,
        platformCount: Int = DEBUG_PLATFORM_COUNT,
    ): List<DebugPlatform> {
        // Shuffling then taking gives distinct ratios while the options list has at least
        // platformCount entries.
        val aspectRatios = platformAspectRatioOptions
            .map { it.ratio }
            .shuffled(random)
            .take(platformCount)
            .toMutableList()
        // Tops up with random picks that may repeat, e.g. 6 options and 10 platforms give 6
        // distinct ratios plus 4 random ones.
        while (aspectRatios.size < platformCount) {
            aspectRatios += randomPlatformAspectRatio(random)
        }

        return (1..platformCount).map { index ->
            val isLarge = index % 2 == 0
            val gameCount = if (isLarge) {
                random.nextInt(LARGE_GAME_COUNT_MIN, LARGE_GAME_COUNT_MAX + 1)
            } else {
                random.nextInt(SMALL_GAME_COUNT_MIN, SMALL_GAME_COUNT_MAX + 1)
            }

            DebugPlatform(
                internalName = "debug_platform_$index",
                displayName = "Debug Platform $index",
                colorHex = debugPlatformColors[(index - 1) % debugPlatformColors.size],
                emulatorPackage = "com.retroarch.aarch64",
                coreName = null,
                aspectRatio = aspectRatios[index - 1], // Randomly assign aspect ratio
                games = (1..gameCount).map { "Game $it xyz" }
            )
        }
    }

    internal fun randomPlatformAspectRatio(random: Random = Random.Default): Float =
        platformAspectRatioOptions.random(random).ratio

    data class DebugPlatform(
        val internalName: String,
        val displayName: String,
        val colorHex: String,
        val emulatorPackage: String,
        val coreName: String?,
        val aspectRatio: Float,
        val games: List<String>
    )
}
