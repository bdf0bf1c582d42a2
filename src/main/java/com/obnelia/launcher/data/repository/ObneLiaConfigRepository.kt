/*
 * Loads a launcher configuration from the bundled JSON asset once, then answers lookups about
 * preferred players, custom platforms, excluded file patterns, Windows launch rules, extra
 * players, package forks and display name overrides. Until initialize has finished, the getters
 * return empty results, or built-in defaults for launch rules and colour. getBestPlayer combines
 * the configured priority order with player data from PlatformJsonRepository and the caller's set
 * of installed packages. If the asset is missing or cannot be parsed, a hard-coded configuration
 * is used instead.
 */
package com.obnelia.launcher.data.repository

import android.content.Context
import com.google.gson.Gson
import com.obnelia.launcher.data.models.daijishou.Player
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

@Singleton
class ObneLiaConfigRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    private val platformJsonRepository: PlatformJsonRepository
) {
    private val gson = Gson()
    /**
     * Stays null until loadConfig runs. The getters read it without taking the mutex, so anything
     * they return before initialize completes comes from the null branch.
     */
    private var config: ObneLiaConfig? = null
    /**
     * Serialises initialize so that when coroutines call it at the same time, only the first one
     * loads the config and the later ones find it already set.
     */
    private val mutex = Mutex()

    suspend fun initialize() {
        // Runs on the IO dispatcher because opening and reading the asset blocks.
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // The null check sits inside the lock, so a second caller that waited on the mutex
                // skips reloading.
                if (config == null) {
                    loadConfig()
                }
            }
        }
    }

    fun getPreferredPlayers(platformUniqueId: String): List<String> {
        // The key is lower-cased before the lookup, so "NES" finds the "nes" entry. Keys in the
        // config file must therefore be lower-case, or they can never match.
        return config?.preferredPlayers?.get(platformUniqueId.lowercase()) ?: emptyList()
    }

    fun getBestPlayer(platformUniqueId: String, installedPackages: Set<String>): String? {
        // First try preferred players
        val preferredList = getPreferredPlayers(platformUniqueId)
        // Walks the preferred ids in their listed order. For example, if the first psp entry's
        // package is not installed but the second's is, the second id is returned.
        for (uniqueId in preferredList) {
            val player = platformJsonRepository.getPlayer(uniqueId)
            // An id that the platform repository does not know resolves to null and is skipped,
            // just like an uninstalled one.
            if (player != null && player.packageName in installedPackages) {
                return uniqueId
            }
        }

        // Fallback to first available
        val available = platformJsonRepository.getAvailablePlayers(platformUniqueId, installedPackages)
        // When no preferred player qualifies, the result follows whatever order
        // getAvailablePlayers produces. It is null when that list is empty.
        return available.firstOrNull()?.uniqueId
    }

    fun getCustomPlatforms(): List<CustomPlatform> {
        return config?.customPlatforms ?: emptyList()
    }

    fun isCustomPlatform(platformUniqueId: String): Boolean {
        // Unlike the map lookups, which lower-case the key, platform ids here are compared
        // ignoring case on both sides.
        return config?.customPlatforms?.any {
            it.uniqueId.equals(platformUniqueId, ignoreCase = true)
        } ?: false
    }

    fun getCustomPlatform(platformUniqueId: String): CustomPlatform? {
        return config?.customPlatforms?.find {
            it.uniqueId.equals(platformUniqueId, ignoreCase = true)
        }
    }

    fun getDefaultColorHex(platformUniqueId: String): String {
        // The fallback colour applies both when the platform is not custom and when its own colour
        // is null.
        return getCustomPlatform(platformUniqueId)?.defaultColorHex ?: "#6200EE"
    }

    fun getExcludedFilePatterns(platformUniqueId: String): List<String> {
        return config?.excludeFilePatterns?.get(platformUniqueId.lowercase()) ?: emptyList()
    }

    fun getWindowsLaunchRules(): List<WindowsLaunchRule> {
        // Built-in rules are returned when the config is not loaded or has no rules. The result is
        // never empty unless the config explicitly holds an empty list.
        return config?.windowsLaunchRules ?: getDefaultWindowsLaunchRules()
    }

    fun getExtraEmulatorPackages(): Set<String> {
        // Converting to a set drops duplicate package names from the config list.
        return config?.extraEmulatorPackages?.toSet() ?: emptySet()
    }

    /**
     * Returns locally-defined players for a given platform uniqueId.
     */
    fun getExtraPlayers(platformUniqueId: String): List<Player> {
        // Each call converts the config entries with toPlayer again, and the results are not
        // cached.
        return (config?.extraPlayers?.get(platformUniqueId.lowercase()) ?: emptyList())
            .map { it.toPlayer() }
    }

    /**
     * Returns all locally-defined extra players keyed by platform uniqueId.
     */
    fun getAllExtraPlayers(): Map<String, List<Player>> {
        // The keys are passed through exactly as written in the config, without lower-casing,
        // unlike the per-platform lookup above.
        return (config?.extraPlayers ?: emptyMap()).mapValues { (_, list) ->
            list.map { it.toPlayer() }
        }
    }

    /**
     * Returns the config-declared package forks. Empty when there are none.
     */
    fun getPlayerPackageForks(): List<PlayerPackageFork> {
        return config?.playerPackageForks ?: emptyList()
    }

    /**
     * Returns platform uniqueId -> display name overrides. Normalised
     * (lower-cased, trimmed keys; trimmed names). Entries with a blank key
     * or blank name are ignored.
     */
    fun getPlatformDisplayNameOverrides(): Map<String, String> {
        return config?.platformDisplayNameOverrides
            ?.mapNotNull { (key, value) ->
                val normalisedKey = key.trim().lowercase()
                // For example, " PSX " mapped to " PlayStation " becomes "psx" to "PlayStation".
                // If two keys normalise to the same value, toMap keeps the later one.
                val normalisedValue = value.trim()
                if (normalisedKey.isEmpty() || normalisedValue.isEmpty()) null
                else normalisedKey to normalisedValue
            }
            ?.toMap()
            ?: emptyMap()
    }

    /**
     * Called only from initialize while the mutex is held, so it replaces config without further
     * locking.
     */
    private fun loadConfig() {
        // Any failure, such as a missing asset or malformed JSON, falls back to the hard-coded
        // defaults. That fallback sets the built-in launch rules, but no extra players and no forks.
        try {
            // The whole asset is read into a string, and use closes the reader even if reading
            // throws.
            val json = context.assets.open("obnelia_config.json")
                .bufferedReader().use { it.readText() }
            config = gson.fromJson(json, ObneLiaConfig::class.java)
        } catch (e: Exception) {
            // Fall back to hardcoded defaults
            config = ObneLiaConfig(
                preferredPlayers = getDefaultPreferredPlayers(),
                customPlatforms = getDefaultCustomPlatforms(),
                excludeFilePatterns = getDefaultExcludedFilePatterns(),
                windowsLaunchRules = getDefaultWindowsLaunchRules()
            )
        }
    }

    /**
     * Each platform's list is in priority order, which is the order getBestPlayer tries when
     * picking a player.
     */
    private fun getDefaultPreferredPlayers(): Map<String, List<String>> = mapOf(
        "nes" to listOf("nes.ra64.nestopia", "nes.ra64.fceumm"),
        "snes" to listOf("snes.ra64.snes9x"),
        "n64" to listOf("n64.org.mupen64plusae.v3.fzurita.pro", "n64.ra64.mupen64plus_next"),
        "psx" to listOf("psx.com.github.stenzek.duckstation", "psx.ra64.pcsx_rearmed"),
        "ps2" to listOf("ps2.xyz.aethersx2.android"),
        "psp" to listOf("psp.org.ppsspp.ppssppgold", "psp.org.ppsspp.ppsspp"),
        "gc" to listOf("gc.org.dolphinemu.dolphinemu"),
        "wii" to listOf("wii.org.dolphinemu.dolphinemu"),
        "switch" to listOf("switch.dev.eden.eden_emulator", "switch.org.sudachi.sudachi_emu"),
        "3ds" to listOf("3ds.io.github.lime3ds.android", "3ds.org.citra.citra_emu"),
        "nds" to listOf("nds.me.magnum.melondualds", "nds.me.magnum.melonds", "nds.com.dsemu.drastic"),
        "ndsi" to listOf("ndsi.me.magnum.melondualds", "ndsi.me.magnum.melonds"),
        "gb" to listOf("gb.ra64.gambatte"),
        "gbc" to listOf("gbc.ra64.gambatte"),
        "gba" to listOf("gba.ra64.mgba"),
        "genesis" to listOf("genesis.ra64.genesis_plus_gx"),
        "master" to listOf("master.ra64.genesis_plus_gx"),
        "saturn" to listOf("saturn.ra64.yabasanshiro"),
        "dreamcast" to listOf("dreamcast.ra64.flycast"),
        "windows" to listOf(
            "steam.gamehub.lite",
            "steam.app.gamenative",
            "windows.winlator.cmod",
            "windows.winlator.cmodproot",
            "windows.winlator.cmod.old",
            "windows.micewine.emu",
            "windows.gamehub.lite.local",
        )
    )

    /**
     * A single default custom platform, with the uniqueId "android", which isCustomPlatform and
     * getCustomPlatform match case-insensitively.
     */
    private fun getDefaultCustomPlatforms(): List<CustomPlatform> = listOf(
        CustomPlatform(
            "android",
            "Android Games",
            "android",
            true,
            emptyList(),
            emptyList(),
            "#3DDC84"
        )
    )

    /**
     * Per-platform lists of exclusion patterns, keyed in lower-case to match the lookup in
     * getExcludedFilePatterns.
     */
    private fun getDefaultExcludedFilePatterns(): Map<String, List<String>> = mapOf(
        "3ds" to listOf(".app"),
        "dreamcast" to listOf("vmu_save_"),
        "windows" to listOf("systeminfo.txt", "FRONTEND_INSTRUCTIONS.txt", "metadata.pegasus.txt")
    )

    /**
     * Used in two places: in the catch branch of loadConfig, and whenever a loaded config has no
     * windowsLaunchRules. Each rule pairs a list of tags with a list of player ids and a TagType.
     */
    private fun getDefaultWindowsLaunchRules(): List<WindowsLaunchRule> = listOf(
        WindowsLaunchRule(listOf("desktop"), listOf(
            "windows.winlator.cmod", "windows.winlator.cmodproot", "windows.winlator.cmod.old"
        ), WindowsLaunchRule.TagType.NONE),
        WindowsLaunchRule(listOf("lnk"), listOf("windows.micewine.emu"), WindowsLaunchRule.TagType.NONE),
        WindowsLaunchRule(listOf("steam", "steamappid"), listOf(
            "steam.gamehub.lite", "steam.gamehub.lite.antutu", "steam.gamehub.lite.pubg",
            "steam.gamehub.lite.ludashi", "steam.app.gamenative"
        ), WindowsLaunchRule.TagType.STEAM_APP_ID),
        WindowsLaunchRule(listOf("txt", "localgameid"), listOf(
            "windows.gamehub.lite.local", "windows.gamehub.lite.local.antutu", "windows.gamehub.lite.local.pubg",
            "windows.gamehub.lite.ludashi", "steam.gamehub.lite", "steam.gamehub.lite.antutu",
            "steam.gamehub.lite.pubg", "steam.gamehub.lite.ludashi", "steam.app.gamenative"
        ), WindowsLaunchRule.TagType.LOCAL_GAME_ID),
        WindowsLaunchRule(listOf("gog"), listOf("windows.app.gamenative.gog"), WindowsLaunchRule.TagType.NONE),
        WindowsLaunchRule(listOf("epicgame", "epic"), listOf("windows.app.gamenative.epic"), WindowsLaunchRule.TagType.NONE),
        WindowsLaunchRule(listOf("customgame", "pcgame"), listOf("windows.app.gamenative.custom"), WindowsLaunchRule.TagType.NONE)
    )
}
