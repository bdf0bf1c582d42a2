/*
 * Builds platform templates (internal id, display label, emulator packages, file extensions,
 * color, category) and emulator choices for the launcher. Templates come from a built-in Android
 * entry and from platform entries in a PlatformJsonRepository, which are converted by toTemplate.
 * Display labels pass through formatPlatformDisplayName, which prefers overrides registered with
 * setDisplayNameOverrides, so overrides should be set before templates are built. Colors and
 * categories are picked by substring tests on the platform id, where the order of checks decides
 * the result. Emulator options merge repository players and user-defined players into one list
 * sorted by name.
 */
package com.obnelia.launcher.data.models

import android.content.pm.PackageManager
import com.obnelia.launcher.data.PlatformAliases
import com.obnelia.launcher.data.entities.UserPlayer
import com.obnelia.launcher.data.models.daijishou.DaijishouPlatform
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.utils.EmulatorDisplayUtils
import com.obnelia.launcher.utils.EmulatorOptionsLoader

object PlatformEmulatorCompatibility {

    @Volatile
    private var displayNameOverridesByUniqueId: Map<String, String> = emptyMap()

    fun setDisplayNameOverrides(overrides: Map<String, String>) {
        // The new map is fully built before it is assigned, so readers never see half-applied
        // overrides.
        displayNameOverridesByUniqueId = overrides
            .mapNotNull { (rawId, rawDisplayName) ->
                val uniqueId = normalizeUniqueId(rawId)
                val displayName = rawDisplayName.trim()
                // Entries whose id or name is blank after trimming are dropped; if two raw ids
                // normalize to the same key, toMap keeps the later one.
                if (uniqueId.isEmpty() || displayName.isEmpty()) {
                    null
                } else {
                    uniqueId to displayName
                }
            }
            .toMap()
    }

    private fun normalizeUniqueId(value: String): String {
        return value.trim().lowercase()
    }

    internal fun formatPlatformDisplayName(
        uniqueId: String,
        shortName: String,
    ): String {
        // An override wins over the short name. Without one, " psx " becomes "PSX", while a short
        // name of only spaces is returned untrimmed as given.
        val normalizedUniqueId = normalizeUniqueId(uniqueId)
        val override = displayNameOverridesByUniqueId[normalizedUniqueId]
        if (override != null) {
            return override
        }

        val normalizedShortName = shortName.trim()
        return if (normalizedShortName.isEmpty()) {
            shortName
        } else {
            normalizedShortName.uppercase()
        }
    }

    data class PlatformTemplate(
        val internalName: String,
        val displayName: String,
        val fullName: String,
        val compatibleEmulatorPackages: List<String>,
        val supportedExtensions: List<String> = emptyList(),
        val aliases: List<String> = emptyList(),
        val defaultColorHex: String = "#6200EE",
        val category: String = "Other"
    )
    /**
     * Get all built-in platforms
     */
    fun getAllPlatforms(): List<PlatformTemplate> {
        /**
         * Only the built-in entries are returned here; repository platforms come from
         * getAllPlatformTemplates instead.
         */
        return getCustomPlatforms()
    }

    /**
     * Get platforms that have compatible emulators installed
     */
    fun getAvailablePlatforms(installedEmulators: List<EmulatorApp>): List<PlatformTemplate> {
        // Only apps flagged installed count, and a set makes each package test a hash lookup.
        val installedPackages = installedEmulators.filter { it.installed }.map { it.packageName }.toSet()

        // The "android" entry is kept even with no installed emulator, because its package list is
        // empty and could never match.
        return getAllPlatforms().filter { platform ->
            platform.internalName == "android" ||
                platform.compatibleEmulatorPackages.any { it in installedPackages }
        }
    }

    fun getPlatformByInternalName(internalName: String): PlatformTemplate? {
        // Only the input is lowercased; internalName and aliases are compared exactly as stored.
        val normalizedInternalName = internalName.lowercase()
        return getAllPlatforms().find {
            it.internalName == normalizedInternalName || normalizedInternalName in it.aliases
        }
    }

    /**
     * Get platforms organized by category
     */
    fun getPlatformsByCategory(): Map<String, List<PlatformTemplate>> {
        return getAllPlatforms().groupBy { it.category }
    }

    /**
     * Search platforms by name
     */
    fun searchPlatforms(query: String): List<PlatformTemplate> {
        // Names, full names and ids are lowercased before matching, but aliases are matched as
        // stored.
        val normalizedQuery = query.lowercase()
        return getAllPlatforms().filter { platform ->
            platform.displayName.lowercase().contains(normalizedQuery) ||
                platform.fullName.lowercase().contains(normalizedQuery) ||
                platform.internalName.lowercase().contains(normalizedQuery) ||
                platform.aliases.any { it.contains(normalizedQuery) }
        }
    }

    /**
     * Get custom platform templates (like Android native)
     */
    private fun getCustomPlatforms(): List<PlatformTemplate> {
        return listOf(
            PlatformTemplate(
                internalName = "android",
                displayName = formatPlatformDisplayName("android", "android"),
                fullName = "Native Android Games",
                compatibleEmulatorPackages = emptyList(),
                supportedExtensions = emptyList(),
                defaultColorHex = "#3DDC84",
                category = "Android"
            )
        )
    }

    /**
     * Build a platform template from a JSON platform entry
     */
    private fun DaijishouPlatform.toTemplate(): PlatformTemplate {
        // Players without a package name are skipped, and a package shared by several players
        // appears once.
        val compatibleEmulatorPackages = playerList.mapNotNull { it.packageName }.distinct()
        // Get all supported extensions from all players
        val allExtensions = playerList.flatMap { it.supportedExtensions }.toMutableList()

        // For the Windows platform, also accept Steam-related extensions
        if (platform.uniqueId.equals("windows", ignoreCase = true)) {
            allExtensions.add("steam")
            allExtensions.add("txt")
            allExtensions.add("localgameid")
        }

        // Adds one leading dot to every extension, so "zip" and ".zip" both become ".zip" and
        // distinct then keeps one copy.
        val supportedExtensions = allExtensions
            .map { ext -> ".${ext.trimStart('.')}" }
            .distinct() // Remove duplicates

        val isPCPlatform = compatibleEmulatorPackages.any { pkg ->
            pkg.contains("retroarch", ignoreCase = true)
        }

        // Color and category come from the raw uniqueId, while the display name goes through the
        // override lookup.
        return PlatformTemplate(
            internalName = platform.uniqueId,
            displayName = formatPlatformDisplayName(
                platform.uniqueId,
                platform.shortname,
            ),
            fullName = platform.name,
            compatibleEmulatorPackages = compatibleEmulatorPackages,
            supportedExtensions = supportedExtensions.map { ext -> ".${ext.trimStart('.')}" },
            defaultColorHex = getDefaultColorForPlatform(platform.uniqueId),
            category = getCategoryForPlatform(platform.uniqueId)
        )
    }

    /**
     * Generate default platform color based on platform name
     */
    private fun getDefaultColorForPlatform(uniqueId: String): String {
        // First check for custom platforms
        val customPlatform = getCustomPlatforms().find { it.internalName == uniqueId }
        // The built-in Android entry keeps its own color, so a repository platform with the id
        // "android" gets that color too.
        if (customPlatform != null) {
            return customPlatform.defaultColorHex
        }

        // Generate based on platform characteristics; more specific names are checked first
        return when {
            // The first matching branch wins, so order matters: "genesis" contains "nes" and would
            // fall to the Nintendo branch if this came later, and "snes" is tested before "nes"
            // for the same reason.
            uniqueId.contains("genesis") || uniqueId.contains("megadrive") -> "#0089CF"
            uniqueId.contains("snes") || uniqueId.contains("super") -> "#8B88F8"
            uniqueId.contains("nes") || uniqueId.contains("nintendo") -> "#E60012"
            uniqueId.contains("n64") -> "#009E47"
            uniqueId.contains("gamecube") || uniqueId.contains("gc") -> "#6A5ACD"
            uniqueId.contains("wii") -> "#009AC7"
            uniqueId.contains("switch") -> "#E60012"

            // "gba" comes before "gb" so ids containing "gba" do not take the plain "gb" color;
            // likewise "3ds" comes before the broad "ds" test.
            uniqueId.contains("gba") -> "#D490FF"
            uniqueId.contains("gb") || uniqueId.contains("gameboy") -> "#8F8F8F"
            uniqueId.contains("3ds") -> "#D12228"
            uniqueId.contains("nds") || uniqueId.contains("ds") -> "#D3D3D3"

            uniqueId.contains("psx") || uniqueId.contains("ps1") -> "#A2D3FF"
            uniqueId.contains("ps2") -> "#65C3FF"
            uniqueId.contains("psp") -> "#A0CCFF"
            uniqueId.contains("vita") -> "#003087"

            uniqueId.contains("steam") || uniqueId.contains("windows") -> "#107C10"

            uniqueId.contains("sega") -> "#0089CF"
            uniqueId.contains("saturn") -> "#0033A0"
            uniqueId.contains("dreamcast") -> "#FFF1A4"

            uniqueId.contains("atari") -> "#D4351C"

            uniqueId.contains("arcade") || uniqueId.contains("mame") -> "#FFD700"
            uniqueId.contains("neogeo") -> "#FF8C00"

            else -> "#6200EE" // Default purple
        }
    }

    /**
     * Get platform category for organization
     */
    private fun getCategoryForPlatform(uniqueId: String): String {
        // As with colors, the first match wins: "genesis" contains "nes" but lands in "Sega"
        // because that branch is tested first.
        return when {
            uniqueId.contains("genesis") || uniqueId.contains("megadrive") ||
                    uniqueId.contains("sega") || uniqueId.contains("saturn") ||
                    uniqueId.contains("dreamcast") -> "Sega"

            // "snes" already contains "nes", so it matches here through the "nes" test.
            uniqueId.contains("nes") || uniqueId.contains("snes") ||
                    uniqueId.contains("n64") || uniqueId.contains("gamecube") ||
                    uniqueId.contains("gc") || uniqueId.contains("wii") ||
                    uniqueId.contains("switch") -> "Nintendo"

            // "gba" contains "gb", so both reach this branch through the "gb" test.
            uniqueId.contains("gb") || uniqueId.contains("gba") ||
                    uniqueId.contains("nds") || uniqueId.contains("3ds") ||
                    uniqueId.contains("gameboy") -> "Nintendo Handheld"

            uniqueId.contains("psx") || uniqueId.contains("ps1") ||
                    uniqueId.contains("ps2") || uniqueId.contains("psp") ||
                    uniqueId.contains("vita") -> "Sony"

            uniqueId.contains("atari") -> "Atari"

            uniqueId.contains("arcade") || uniqueId.contains("mame") ||
                    uniqueId.contains("neogeo") || uniqueId.contains("cps") ||
                    uniqueId.contains("naomi") -> "Arcade"

            else -> "Other"
        }
    }

    /**
     * Get platforms that have compatible emulators installed (using JSON repository)
     */
    fun getAvailablePlatformsFromJson(
        platformJsonRepository: PlatformJsonRepository,
        installedEmulators: List<EmulatorApp>
    ): List<PlatformTemplate> {
        // Unlike getAvailablePlatforms, no "android" exception is needed in this filter, because
        // the built-in entries are appended afterwards without filtering.
        val installedPackages = installedEmulators.filter { it.installed }.map { it.packageName }.toSet()

        val jsonPlatforms = platformJsonRepository.getAllPlatforms().map { daijishouPlatform ->
            daijishouPlatform.toTemplate()
        }.filter { platform ->
            platform.compatibleEmulatorPackages.any { it in installedPackages }
        }

        // distinctBy keeps the first entry for each id, so a repository platform named "android"
        // replaces the built-in one.
        return (jsonPlatforms + getCustomPlatforms()).distinctBy { it.internalName }
    }

    /**
     * Get all platform templates from JSON repository (doesn't filter by installed emulators)
     */
    fun getAllPlatformTemplates(platformJsonRepository: PlatformJsonRepository?): List<PlatformTemplate> {
        // Without a ready repository, only the built-in entries are returned rather than an empty
        // list.
        if (platformJsonRepository == null || !platformJsonRepository.isInitialized()) {
            return getCustomPlatforms()
        }

        val jsonPlatforms = platformJsonRepository.getAllPlatforms().map { daijishouPlatform ->
            daijishouPlatform.toTemplate()
        }

        // Same merge rule as getAvailablePlatformsFromJson: repository entries come first and win
        // on duplicate ids.
        return (jsonPlatforms + getCustomPlatforms()).distinctBy { it.internalName }
    }
    /**
     * Get all known platform names and aliases (including custom platforms)
     */
    fun getAllKnownPlatformNamesAndAliases(platformJsonRepository: PlatformJsonRepository?): Set<String> {
        // Repository names are used as it returns them; only the built-in names are passed through
        // PlatformAliases.normalize here.
        val jsonNames = if (platformJsonRepository != null && platformJsonRepository.isInitialized()) {
            platformJsonRepository.getAllKnownPlatformNamesAndAliases()
        } else {
            emptySet()
        }

        val customNames = getCustomPlatforms().flatMap { platform ->
            listOf(PlatformAliases.normalize(platform.internalName)) + platform.aliases.map { PlatformAliases.normalize(it) }
        }.toSet()

        // Set union drops names that both sources contain.
        return jsonNames + customNames
    }

    /**
     * Unified emulator options using DaijishouPlatform data with friendly display names
     */
    fun getUnifiedEmulatorOptionsFromJson(
        platformInternalName: String,
        installedPackages: Set<String>,
        platformJsonRepository: PlatformJsonRepository,
        packageManager: PackageManager? = null,
        primaryPackage: String? = null,
        primaryCoreName: String? = null,
            primaryPlayerUniqueId: String? = null,
            userPlayers: List<UserPlayer> = emptyList(),
    ): List<EmulatorOption> {
        val options = mutableListOf<EmulatorOption>()

        // Add players from JSON
        val jsonOptions = platformJsonRepository.getAvailablePlayers(platformInternalName, installedPackages)
            .mapNotNull { player ->
                val pkg = player.packageName ?: return@mapNotNull null

                EmulatorOption(
                    playerUniqueId = player.uniqueId,
                    packageName = pkg,
                    displayName = EmulatorDisplayUtils.getDisplayNameForPlayer(
                        player = player,
                        packageManager = packageManager
                    ) ?: player.displayName,
                    coreName = player.retroArchCoreName,
                    isDefault = if (primaryPlayerUniqueId != null) {
                        // When a preferred player id is given, only the player with that exact id
                        // is marked default, whatever its package.
                        player.uniqueId == primaryPlayerUniqueId
                    } else {
                        // Otherwise the package must match, and the core too if one is given. With
                        // primaryPackage set and primaryCoreName null, every player from that
                        // package is marked default.
                        pkg == primaryPackage && (primaryCoreName == null || player.retroArchCoreName == primaryCoreName)
                    }
                )
            }
        // Repository options go in first; the final sort is stable, so on equal names they stay
        // ahead of user options.
        options.addAll(jsonOptions)

        // Add user-defined players
        val userOptions = EmulatorOptionsLoader.userPlayerOptions(userPlayers, installedPackages, primaryPlayerUniqueId)
        options.addAll(userOptions)

        // Sorting on the lowercased name orders "mGBA" and "Mupen" alphabetically, ignoring case.
        return options.sortedBy { it.displayName.lowercase() }
    }
}
