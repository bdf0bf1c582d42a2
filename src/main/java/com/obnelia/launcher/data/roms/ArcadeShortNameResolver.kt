package com.obnelia.launcher.data.roms

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "ArcadeShortNameResolver"

internal const val SHORT_NAME_OPEN_TAG = "<mamename>"

internal const val SHORT_NAME_CLOSE_TAG = "</mamename>"

internal const val REAL_NAME_OPEN_TAG = "<realname>"

internal const val REAL_NAME_CLOSE_TAG = "</realname>"

/**
 * Keys are lowercase, matching the trimmed, lowercased platform name used for lookups. fbneo and
 * neogeo share a file, but each platform key is cached and parsed separately.
 */
val PLATFORM_NAMES_ASSET_PATHS: Map<String, String> = mapOf(
    "mame" to "gamelists/mamenames.xml",
    "cps1" to "gamelists/cps1names.xml",
    "cps2" to "gamelists/cps2names.xml",
    "cps3" to "gamelists/cps3names.xml",
    "atomiswave" to "gamelists/atomiswavenames.xml",
    // FBNeo and neogeo both have their names under "fbneonames.xml"
    "fbneo" to "gamelists/fbneonames.xml",
    "neogeo" to "gamelists/fbneonames.xml"
)

/**
 * Only the last extension is removed before the lowercase lookup. "SF2.Zip" becomes "sf2",
 * "a.b.zip" becomes "a.b", and a name with no dot is used whole. An unknown platform, an empty
 * stem or an unmapped name returns cleanedDisplayName.
 */
fun resolveArcadeDisplayName(
    platformInternalName: String,
    romFileName: String,
    cleanedDisplayName: String,
    platformMappingsByInternalName: Map<String, Map<String, String>>
): String {
    val normalizedPlatform = platformInternalName.trim().lowercase()
    val mapping = platformMappingsByInternalName[normalizedPlatform] ?: return cleanedDisplayName

    val shortName = romFileName.substringBeforeLast(".").trim().lowercase()
    if (shortName.isEmpty()) return cleanedDisplayName

    return mapping[shortName] ?: cleanedDisplayName
}

/**
 * Resolves friendly names for arcade ROM based on the gamelists name assets
 * by translating ROM names to human-readable titles.
 *
 * Uses a singleton pattern with lazy loading - assets are only loaded on first access.
 * Thread-safe initialization using synchronized blocks.
 */
@Singleton
class ArcadeShortNameResolver @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Read and written only inside synchronized(this) in getPlatformMappings.
     */
    private val namesCacheByPlatform: MutableMap<String, Map<String, String>> = mutableMapOf()

    /**
     * Resolves a friendly display name for a ROM file if it's an arcade ROM.
     *
     * @param platformInternalName The platform's internal name (e.g., "fbneo", "neogeo")
     * @param romFileName The ROM file name (e.g., "sf2.zip")
     * @param cleanedDisplayName The pre-cleaned display name to use as fallback
     * @return Friendly name if found, otherwise cleanedDisplayName
     */
    fun resolveDisplayName(
        platformInternalName: String,
        romFileName: String,
        cleanedDisplayName: String
    ): String {
        val normalizedPlatform = platformInternalName.trim().lowercase()
        val assetPath = PLATFORM_NAMES_ASSET_PATHS[normalizedPlatform]
            ?: return cleanedDisplayName

        // The one-entry map is built on every call. The parse itself happens once per platform
        // through the cache.
        return resolveArcadeDisplayName(
            platformInternalName = normalizedPlatform,
            romFileName = romFileName,
            cleanedDisplayName = cleanedDisplayName,
            platformMappingsByInternalName = mapOf(
                normalizedPlatform to getPlatformMappings(normalizedPlatform, assetPath)
            )
        )
    }

    /**
     * Gets or loads the name mappings for a platform.
     * Thread-safe lazy initialization.
     */
    private fun getPlatformMappings(platformInternalName: String, assetPath: String): Map<String, String> =
        synchronized(this) {
            // A failed load is cached as an empty map too, so that platform is never retried by
            // this instance and keeps falling back.
            namesCacheByPlatform[platformInternalName] ?: loadPlatformMappings(platformInternalName, assetPath).also {
                namesCacheByPlatform[platformInternalName] = it
            }
        }

    /**
     * Loads arcade name mappings from the specified asset file for a given platform.
     * Called once per platform on first use.
     */
    private fun loadPlatformMappings(platformInternalName: String, assetPath: String): Map<String, String> {
        return try {
            // use closes the reader even if parsing throws.
            val mappings = context.assets.open(assetPath).bufferedReader().use { reader ->
                ArcadeNamesMapParser.parse(reader.lineSequence())
            }

            Log.d(TAG, "Loaded ${mappings.size} short-name mappings for $platformInternalName from $assetPath")
            mappings
        } catch (e: Exception) {
            Log.w(TAG, "Failed to load short-name mappings for $platformInternalName from $assetPath", e)
            emptyMap()
        }
    }
}
