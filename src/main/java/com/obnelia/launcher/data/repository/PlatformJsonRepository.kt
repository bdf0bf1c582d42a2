/*
 * Loads platform and player definitions from the JSON assets under platforms/ into in-memory
 * caches and answers lookups on them. initialize must run first: under a mutex it fills the index,
 * platform, package and player caches once, and later calls return early. Extra players and
 * package forks given later are stored per platform. resolvePlatform applies them on every
 * platform lookup, adds steam players to windows and replaces base players that share a uniqueId.
 * Top-level helpers merge override lists, derive forked players and add playlist extensions for
 * disc-image platforms.
 */
package com.obnelia.launcher.data.repository

import android.content.Context
import com.google.gson.Gson
import com.obnelia.launcher.data.PlatformAliases
import com.obnelia.launcher.data.models.daijishou.DaijishouPlatform
import com.obnelia.launcher.data.models.daijishou.PlatformIndex
import com.obnelia.launcher.data.models.daijishou.PlatformIndexEntry
import com.obnelia.launcher.data.models.daijishou.Player
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Keeps the base order and swaps in the extra with the same uniqueId, then appends extras whose
 * uniqueId is not in the base list. Example: base [a, b] with extras [b', c] gives [a, b', c]. If
 * several extras share a uniqueId, associateBy uses the last one for a replacement, but every such
 * extra missing from the base is appended.
 */
fun mergePlayersWithOverrides(
    basePlayers: List<Player>,
    extraPlayers: List<Player>
): List<Player> {
    // Empty extras return the base list itself instead of a copy.
    if (extraPlayers.isEmpty()) {
        return basePlayers
    }
    val overrides = extraPlayers.associateBy { it.uniqueId }
    val baseIds = basePlayers.asSequence().map { it.uniqueId }.toHashSet()
    val mergedBase = basePlayers.map { base ->
        overrides[base.uniqueId] ?: base
    }
    val extras = extraPlayers.filter { it.uniqueId !in baseIds }
    return mergedBase + extras
}

/**
 * Derives, per platform, copies of the players whose package is a fork source.
 * Each copy uses the library `amStartArguments` with the source package replaced by the fork package.
 */
fun forkPlayersFromPackage(
    platforms: Collection<DaijishouPlatform>,
    forks: List<PlayerPackageFork>
): Map<String, List<Player>> {
    if (forks.isEmpty()) return emptyMap()
    // Forks with any blank field are dropped.
    val validForks = forks.filter {
        it.sourcePackage.isNotBlank() && it.forkPackage.isNotBlank() && it.idSuffix.isNotBlank()
    }
    // Several forks may share one source package, and each one yields its own copy of every
    // matching player.
    val bySource = validForks.groupBy { it.sourcePackage }
    return platforms
        .mapNotNull { platform ->
            val extras = platform.playerList
                .flatMap { player ->
                    val forkDefs = bySource[player.packageName] ?: return@flatMap emptyList()
                    // Example: player id x.y with idSuffix beta becomes x.y.beta. replace swaps
                    // every occurrence of the source package text in amStartArguments. Players
                    // with a null packageName match no group and yield nothing.
                    forkDefs.map { def ->
                        player.copy(
                            uniqueId = "${player.uniqueId}.${def.idSuffix}",
                            name = forkedPlayerName(player, def.displayName),
                            amStartArguments = player.amStartArguments.replace(
                                def.sourcePackage,
                                def.forkPackage
                            )
                        )
                    }
                }.distinctBy { it.uniqueId }
            // Platforms that gain no forked players are left out of the map. Keys are
            // platform.platform.uniqueId exactly as parsed.
            if (extras.isEmpty()) {
                null
            } else {
                platform.platform.uniqueId to extras
            }
        }
        .toMap()
}

/**
 * Keeps the player name up to the first " - " as a prefix, then adds the trimmed fork name and the
 * player's displayName. Example: name "Emu - Std", fork "Plus" and displayName "Std" give "Emu -
 * Plus Std". A name without " - " gives "Plus Std", because substringBefore then returns the ""
 * default.
 */
private fun forkedPlayerName(player: Player, forkDisplayName: String): String {
    val baseName = player.name.substringBefore(" - ", "")
    val forkName = forkDisplayName.trim()
    val remainder = "$forkName ${player.displayName}".trim()
    return if (baseName.isBlank()) remainder else "$baseName - $remainder"
}

/**
 * Lowercase disc-image extensions, matched exactly and case-sensitively by
 * withMultiDiscPlaylistExtensions.
 */
private val DISC_IMAGE_EXTENSIONS = setOf(
    "cue",
    "bin",
    "iso",
    "chd",
    "gdi",
    "cdi",
    "ccd",
    "img",
    "mdf",
    "mds",
    "toc",
    "cso",
    "ciso",
    "isz",
    "nrg"
)

val MULTI_DISC_PLAYLIST_EXTENSIONS = setOf("m3u", "m3u8")

/**
 * Adds m3u and m3u8 only when at least one extension is a disc-image format. Example: {cue, bin}
 * becomes {cue, bin, m3u, m3u8}, while {nes} is returned unchanged.
 */
fun withMultiDiscPlaylistExtensions(extensions: Set<String>): Set<String> {
    if (extensions.none { it in DISC_IMAGE_EXTENSIONS }) return extensions
    return extensions + MULTI_DISC_PLAYLIST_EXTENSIONS
}

@Singleton
class PlatformJsonRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {

    private val gson = Gson()
    private val mutex = Mutex()

    /**
     * Keyed by the lowercased platform uniqueId from each file. It holds platforms as loaded,
     * without steam merging or extras; resolvePlatform adds those when a platform is read.
     */
    private val platformsCache = mutableMapOf<String, DaijishouPlatform>()
    /**
     * Keyed by player uniqueId across all platforms. A later put with an existing id replaces the
     * earlier player, so extras and user players override asset players here.
     */
    private val playersCache = mutableMapOf<String, Player>()
    private var indexCache: PlatformIndex? = null
    /**
     * Stays null until initialize; the getters treat null as empty.
     */
    private var allPackagesCache: Set<String>? = null

    /**
     * Replaced as a whole on each mergeExtraPlayers call.
     */
    private var extraPlayersByPlatform: Map<String, List<Player>> = emptyMap()

    /**
     * The lock covers the whole load, so concurrent callers wait and then find a filled cache. The
     * package and player caches are derived from platformsCache, so they must be built after
     * loadAllPlatforms. If no platform file loads, the cache stays empty and a later call tries
     * again.
     */
    suspend fun initialize() = withContext(Dispatchers.IO) {
        mutex.withLock {
            if (platformsCache.isNotEmpty()) return@withContext
            loadPlatformIndex()
            loadAllPlatforms()
            buildPackagesCache()
            buildPlayersCache()
        }
    }

    /**
     * Reads without the mutex; it is true once at least one platform file has loaded.
     */
    fun isInitialized(): Boolean = platformsCache.isNotEmpty()

    val allPlatformEntries: List<PlatformIndexEntry>
        get() = indexCache?.platformList.orEmpty()

    fun getPlatform(uniqueId: String): DaijishouPlatform? =
        resolvePlatform(uniqueId.lowercase())

    /**
     * steam is left out as an entry of its own because its players appear under windows through
     * resolvePlatform.
     */
    fun getAllPlatforms(): List<DaijishouPlatform> =
        platformsCache.keys
            .filter { it != "steam" }
            .mapNotNull { resolvePlatform(it) }

    /**
     * Example: windows gets steam, txt and localgameid on top of its players' extensions before
     * the playlist step.
     */
    fun getSupportedExtensions(platformUniqueId: String): Set<String> {
        val platform = getPlatform(platformUniqueId) ?: return emptySet()
        val extensions = platform.playerList
            .flatMap { it.supportedExtensions }
            .toMutableSet()

        val isWindows = platformUniqueId.equals("windows", ignoreCase = true)
        if (isWindows) {
            extensions += setOf("steam", "txt", "localgameid")
        }

        return withMultiDiscPlaylistExtensions(extensions)
    }

    fun getAllEmulatorPackages(): Set<String> =
        allPackagesCache ?: emptySet()

    /**
     * Players with no packageName are always excluded, and the result is sorted by displayName.
     */
    fun getAvailablePlayers(platformUniqueId: String, installedPackages: Set<String>): List<Player> {
        val platform = getPlatform(platformUniqueId) ?: return emptyList()
        return platform.playerList
            .filter { it.packageName?.let { pkg -> pkg in installedPackages } == true }
            .sortedBy { it.displayName }
    }

    fun getPlayer(playerUniqueId: String): Player? = playersCache[playerUniqueId]

    /**
     * Scans every cached player, which includes extras and user players.
     */
    fun getPlayersByPackage(packageName: String): List<Player> =
        playersCache.values.filter { it.packageName == packageName }

    fun getPlayersForPlatform(platformUniqueId: String): List<Player> =
        getPlatform(platformUniqueId)?.playerList ?: emptyList()

    fun isKnownEmulator(packageName: String): Boolean =
        packageName in (allPackagesCache ?: emptySet())

    /**
     * Forks are derived from the raw lists in platformsCache. For each platform, forked players
     * come before extra players in the stored list.
     */
    fun mergeExtraPlayers(
        extraPlayers: Map<String, List<Player>>,
        playerPackageForks: List<PlayerPackageFork> = emptyList()
    ) {
        if (extraPlayers.isEmpty() && playerPackageForks.isEmpty()) return

        val forks = forkPlayersFromPackage(platformsCache.values, playerPackageForks)
        val mergedExtras = (forks.keys + extraPlayers.keys).associateWith { platformId ->
            (forks[platformId].orEmpty() + extraPlayers[platformId].orEmpty())
        }
        // Replaces earlier extras instead of adding to them. playersCache entries from earlier
        // calls are not removed.
        extraPlayersByPlatform = mergedExtras

        val allMerged = mergedExtras.values.flatten()
        for (player in allMerged) {
            playersCache[player.uniqueId] = player
        }

        val newPackages = allMerged.mapNotNull { it.packageName }
        // Packages are only added here, never removed.
        allPackagesCache = (allPackagesCache ?: emptySet()) + newPackages
    }

    /**
     * Registers user-imported emulators/cores as standalone Player entries.
     * Unlike [mergeExtraPlayers] these are NOT tied to any platform, so they
     * never appear in getPlatform(); they can still be found by package via
     * findPlayerByPackageAndCore().
     */
    fun registerUserPlayers(players: List<Player>) {
        if (players.isEmpty()) return
        for (player in players) {
            // Overwrites any cached player with the same uniqueId, asset players included. The
            // lists returned by getPlatform are not changed.
            playersCache[player.uniqueId] = player
        }
        val newPackages = players.mapNotNull { it.packageName }
        allPackagesCache = (allPackagesCache ?: emptySet()) + newPackages
    }

    /** Removes a user-imported player from the players cache by its uniqueId. */
    fun unregisterUserPlayer(playerUniqueId: String) {
        // The player's package stays in allPackagesCache, and an asset player it had replaced is
        // not restored.
        playersCache.remove(playerUniqueId)
    }

    /**
     * Built from asset platform lists only, so extras, forks and user players are not included.
     */
    val allKnownExtensions: Set<String>
        get() = platformsCache.values
            .flatMap { platform -> platform.playerList.flatMap { it.supportedExtensions } }
            .toSet()

    fun getAllKnownCores(): List<String> =
        platformsCache.values
            .flatMap { platform -> platform.playerList.mapNotNull { it.retroArchCoreName } }
            .distinct()
            .sorted()

    fun getCoresForPlatform(platformUniqueId: String): List<String> {
        val platform = getPlatform(platformUniqueId) ?: return emptyList()
        return platform.playerList
            .mapNotNull { it.retroArchCoreName }
            .distinct()
            .sorted()
    }

    /**
     * With a core name, it prefers a case-insensitive exact match on retroArchCoreName, then a
     * uniqueId containing that name, and otherwise returns null even when candidates exist.
     * Without a core name, it picks the first player that is not a core, else the first candidate.
     * A platform-scoped search uses the resolved list with extras; an unscoped search uses
     * playersCache, including user players.
     */
    fun findPlayerByPackageAndCore(packageName: String, coreName: String?, platformUniqueId: String? = null): Player? {
        val candidates = if (platformUniqueId != null) {
            getPlayersForPlatform(platformUniqueId).filter { it.packageName == packageName }
        } else {
            getPlayersByPackage(packageName)
        }
        if (candidates.isEmpty()) return null
        if (!coreName.isNullOrBlank()) {
            val normalizedCore = coreName.lowercase()
            return candidates.firstOrNull { it.retroArchCoreName?.lowercase() == normalizedCore }
                ?: candidates.firstOrNull { it.uniqueId.lowercase().contains(normalizedCore) }
        }
        return candidates.firstOrNull { !it.isRetroArchCore } ?: candidates.first()
    }

    /**
     * Only the argument is lowercased, and supportedExtensions are compared as stored. The result
     * is the raw cache keys, steam included, without extras.
     */
    fun findPlatformsByExtension(extension: String): List<String> {
        val normalized = extension.lowercase()
        return platformsCache.filter { (_, platform) ->
            platform.playerList.any { normalized in it.supportedExtensions }
        }.keys.toList()
    }

    val allPlatformNames: Set<String>
        get() = platformsCache.keys.toSet()

    /**
     * Collects the normalized uniqueId, shortname and aliases of every platform except steam.
     */
    fun getAllKnownPlatformNamesAndAliases(): Set<String> {
            val names = mutableSetOf<String>()
            for ((uniqueId, platform) in platformsCache) {
                if (uniqueId == "steam") continue
                names.add(PlatformAliases.normalize(uniqueId))
                names.add(PlatformAliases.normalize(platform.platform.shortname))
                for (alias in PlatformAliases.aliasesFor(uniqueId)) {
                    names.add(PlatformAliases.normalize(alias))
                }
            }
            return names
        }

    /**
     * Tries, in order, an exact normalized uniqueId, then a platform shortname, then an alias, and
     * the first hit wins. When platforms share a shortname or alias, map iteration order decides.
     * A folder named steam maps to windows.
     */
    @Suppress("ReturnCount")
    fun mapFolderNameToPlatform(folderName: String): String? {
        val normalized = PlatformAliases.normalize(folderName)

        if (normalized == "steam") return "windows"
        if (normalized in platformsCache && normalized != "steam") return normalized

        for ((uniqueId, platform) in platformsCache) {
            if (uniqueId != "steam" &&
                PlatformAliases.normalize(platform.platform.shortname) == normalized
            ) {
                return uniqueId
            }
        }

        for (uniqueId in platformsCache.keys) {
            if (uniqueId == "steam") continue
            for (alias in PlatformAliases.aliasesFor(uniqueId)) {
                if (PlatformAliases.normalize(alias) == normalized) return uniqueId
            }
        }

        return null
    }

    private fun resolvePlatform(uniqueId: String): DaijishouPlatform? {
        val platform = platformsCache[uniqueId] ?: return null
        var merged = platform.playerList

        // The windows platform also offers the steam platform's players.
        if (uniqueId == "windows") {
            val steamPlatform = platformsCache["steam"]
            if (steamPlatform != null) {
                // Drops every player without a packageName from the windows list, windows' own
                // included. distinctBy keeps the first copy, so a windows player wins over a steam
                // player with the same id.
                merged = (merged + steamPlatform.playerList)
                    .filter { it.packageName != null }
                    .distinctBy { it.uniqueId }
            }
        }

        val extras = extraPlayersByPlatform[uniqueId]
        if (!extras.isNullOrEmpty()) {
            merged = mergePlayersWithOverrides(merged, extras)
        }

        // A reference check: if nothing was merged, the cached instance is returned; otherwise a
        // copy with the merged list is returned, so platformsCache is never changed.
        return if (merged !== platform.playerList) {
            platform.copy(playerList = merged)
        } else {
            platform
        }
    }

    /**
     * A missing or malformed index leaves indexCache null, which makes allPlatformEntries empty.
     */
    private fun loadPlatformIndex() {
        indexCache = try {
            val json = context.assets.open("platforms/index.json")
                .bufferedReader()
                .use { it.readText() }
            gson.fromJson(json, PlatformIndex::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Every .json file under platforms except index.json is treated as one platform. If the
     * listing fails, nothing is loaded.
     */
    private fun loadAllPlatforms() {
        val files = try {
            context.assets.list("platforms")
                ?.filter { it.endsWith(".json") && it != "index.json" }
                .orEmpty()
        } catch (_: Exception) {
            emptyList()
        }

        for (filename in files) {
            loadPlatformFile(filename)
        }
    }

    /**
     * Files that cannot be read or parsed, or that lack a platform uniqueId, are skipped silently.
     * The safe calls also cover a null result from Gson. A later file with the same lowercased
     * uniqueId replaces an earlier one.
     */
    private fun loadPlatformFile(filename: String) {
        val json = try {
            context.assets.open("platforms/$filename")
                .bufferedReader()
                .use { it.readText() }
        } catch (_: Exception) {
            return
        }

        val platform = try {
            gson.fromJson(json, DaijishouPlatform::class.java)
        } catch (_: Exception) {
            return
        }

        val shortname = platform?.platform?.uniqueId?.lowercase() ?: return
        platformsCache[shortname] = platform
    }

    private fun buildPackagesCache() {
        allPackagesCache = platformsCache.values
            .flatMap { platform -> platform.playerList.mapNotNull { it.packageName } }
            .toSet()
    }

    /**
     * A player id found on several platforms keeps the entry from the last platform iterated.
     */
    private fun buildPlayersCache() {
        for (platform in platformsCache.values) {
            for (player in platform.playerList) {
                playersCache[player.uniqueId] = player
            }
        }
    }
}
