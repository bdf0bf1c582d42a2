/*
 * Turns ROM rows into home-screen GameTile lists by merging each ROM with render settings (accent
 * color, cover aspect, overlay) and with cover, logo, screenshot and video URIs. Most tile loaders
 * follow the same order: make sure the caches are ready, fetch a page of ROMs, look up media URIs
 * for the whole page in chunked batch queries, then map each ROM through applyGameOverride and
 * toGameTile. Single-platform loaders fill the visuals cache one platform at a time through
 * getVisualsForPlatform, while mixed-platform loaders fill it for every platform at once through
 * ensureVisualsCachePopulated. Per-game overlay overrides sit in concurrent maps guarded by
 * volatile "populated" flags, and clearVisualCache resets all of them so the next load resolves
 * them again. A separate path picks one background media item by walking a priority list of media
 * types.
 */
package com.obnelia.launcher.domain.usecase

import android.util.Log
import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.data.dao.GameMediaDao
import com.obnelia.launcher.data.dao.RomCoverResult
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.repository.RomRepository
import com.obnelia.launcher.data.repository.UserCollectionRepository
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.gameOverlayKey
import com.obnelia.launcher.domain.theme.OverlayCoverWindow
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.domain.theme.ResolvedOverlay
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.OverlayTransforms
import com.obnelia.launcher.ui.home.background.BackgroundMediaType
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The caches below live as long as this instance, so every caller sharing the instance sees the
 * same resolved visuals until clearVisualCache runs.
 */
class GetHomeDataUseCase @Inject constructor(
    internal val platformRepository: PlatformRepository,
    private val romRepository: RomRepository,
    private val userCollectionRepository: UserCollectionRepository,
    private val gameMediaDao: GameMediaDao,
    private val themeRepository: ThemeRepository
) {
    companion object {
        /**
         * Cover aspect used whenever a platform row has no aspectRatio, both for raw aspects and
         * as the last fallback in buildBaseVisuals.
         */
        const val DEFAULT_COVER_ASPECT = 0.6666667f

        /** Tile cover aspect for one resolved overlay source (see [OverlayCoverWindow.perSource]). */
        internal fun tileCoverAspect(resolved: ResolvedOverlay, platformCoverAspect: Float): Float =
            OverlayCoverWindow.perSource(resolved, platformCoverAspect)

        /** Chunk size for the IN(...) batch media queries. */
        private const val BATCH_QUERY_CHUNK_SIZE = 900
    }

    // Batch-resolved media lookups (one query per batch, not one per tile).
    private fun List<RomCoverResult>.toUriMap(): Map<String, String> = associate { it.romId to it.uri }

    /**
     * Each media kind gets one DAO query per chunk of at most BATCH_QUERY_CHUNK_SIZE ids, and the
     * chunk results are concatenated into one romId-to-uri map. For example, 2000 ROMs split into
     * chunks of 900, 900 and 200, so this makes 3 queries for each of the 4 kinds, 12 in all. An
     * empty list returns empty maps without querying. A ROM with no row gets no entry, so its tile
     * field stays null.
     */
    private suspend fun buildMediaMapsForPlatform(platformId: String, roms: List<RomEntry>): TileMediaMaps {
        if (roms.isEmpty()) return TileMediaMaps()
        val romIds = roms.map { it.id }
        // associate keeps the last pair for a repeated romId, so if the DAO returns several rows
        // for one ROM, the last one wins.
        val cover = romIds.chunked(BATCH_QUERY_CHUNK_SIZE).flatMap { gameMediaDao.getEffectiveCoverUrisForRoms(platformId, it) }.toUriMap()
        val logo = romIds.chunked(BATCH_QUERY_CHUNK_SIZE).flatMap { gameMediaDao.getEffectiveLogoUrisForRoms(platformId, it) }.toUriMap()
        val screenshot = romIds.chunked(BATCH_QUERY_CHUNK_SIZE).flatMap { gameMediaDao.getEffectiveScreenshotUrisForRoms(platformId, it) }.toUriMap()
        val video = romIds.chunked(BATCH_QUERY_CHUNK_SIZE).flatMap { gameMediaDao.getEffectiveVideoUrisForRoms(platformId, it) }.toUriMap()
        return TileMediaMaps(cover, logo, screenshot, video)
    }

    /**
     * Same chunked lookup as buildMediaMapsForPlatform, but it uses the Batch DAO variants that
     * take no platform id, because the ROMs here can come from several platforms.
     */
    private suspend fun buildMediaMapsForMixedPlatforms(roms: List<RomEntry>): TileMediaMaps {
        if (roms.isEmpty()) return TileMediaMaps()
        val romIds = roms.map { it.id }
        val cover = romIds.chunked(BATCH_QUERY_CHUNK_SIZE).flatMap { gameMediaDao.getEffectiveCoverUrisForRomsBatch(it) }.toUriMap()
        val logo = romIds.chunked(BATCH_QUERY_CHUNK_SIZE).flatMap { gameMediaDao.getEffectiveLogoUrisForRomsBatch(it) }.toUriMap()
        val screenshot = romIds.chunked(BATCH_QUERY_CHUNK_SIZE).flatMap { gameMediaDao.getEffectiveScreenshotUrisForRomsBatch(it) }.toUriMap()
        val video = romIds.chunked(BATCH_QUERY_CHUNK_SIZE).flatMap { gameMediaDao.getEffectiveVideoUrisForRomsBatch(it) }.toUriMap()
        return TileMediaMaps(cover, logo, screenshot, video)
    }

    /**
     * Platform id to resolved visuals. getVisualsForPlatform adds single entries on demand, and
     * ensureVisualsCachePopulated writes an entry for every platform in one pass.
     */
    private val visualsCache = java.util.concurrent.ConcurrentHashMap<String, PlatformVisuals>()

    /**
     * Raw (not canvas-mapped) cover aspect per platform, filled by [ensureGameOverridesPopulated] and
     * used by [applyGameOverride] when mapping a game override's aspect.
     */
    private val platformRawAspects = java.util.concurrent.ConcurrentHashMap<String, Float>()

    /**
     * Game-scope overlay overrides, keyed by [gameOverlayKey]. Populated by [ensureGameOverridesPopulated]
     * and applied per ROM via [applyGameOverride].
     */
    private val gameOverrideOverlays = java.util.concurrent.ConcurrentHashMap<String, ResolvedOverlay>()
    /**
     * Volatile makes the value written by ensureGameOverridesPopulated visible to coroutines on
     * other threads, so they skip a second load.
     */
    @Volatile
    private var gameOverridesPopulated = false
    /**
     * Set only after ensureVisualsCachePopulated has written every platform. Single entries added
     * by getVisualsForPlatform leave it false, so the first mixed-platform load still runs the
     * full pass.
     */
    @Volatile
    private var visualsCacheFullyPopulated = false

    /** Drops all cached visuals and game overrides so the next load re-resolves them. */
    fun clearVisualCache() {
        visualsCache.clear()
        // The flags must be reset together with their maps, otherwise the ensure methods would
        // return early and keep serving empty maps.
        visualsCacheFullyPopulated = false
        gameOverrideOverlays.clear()
        platformRawAspects.clear()
        gameOverridesPopulated = false
    }

    /**
     * Every emission of the ROM flow reads the platform again and resolves its visuals without the
     * cache. No media maps are built here, so the tiles carry no cover, logo, screenshot or video
     * URIs.
     */
    fun getGameTiles(platformId: String): Flow<List<GameTile>> = romRepository
        .getRomsForPlatform(platformId)
        .map { roms ->
            val platform = platformRepository.getPlatformById(platformId)
            val visuals = platformToVisuals(platform)
            // Overrides must be loaded before the map below, because applyGameOverride only reads
            // gameOverrideOverlays and never loads it.
            ensureGameOverridesPopulated()
            roms.map { rom -> toGameTile(rom, applyGameOverride(rom, visuals)) }
        }

    /** Fetches one chunk of games for the pager (offset/limit). Resolves visuals once per platform. */
    suspend fun getGameTilesChunk(
        platformId: String,
        limit: Int,
        offset: Int,
        hideMultiDiscParts: Boolean = true,
        favoritesFirst: Boolean = false
    ): List<GameTile> {
        // Visuals are resolved once for the whole chunk, since every ROM returned by the platform
        // query shares this platformId.
        val visuals = getVisualsForPlatform(platformId)
        // Must run before applyGameOverride in the mapping below; if it ran later, ROMs in this
        // chunk would silently miss their game-scope overrides.
        ensureGameOverridesPopulated()
        val roms = romRepository.getVisibleRomsForPlatformChunk(platformId, limit, offset, hideMultiDiscParts, favoritesFirst)
        Log.d("GetHomeDataUseCase", "getGameTilesChunk: platformId=$platformId, limit=$limit, offset=$offset, romsCount=${roms.size}")
        val media = buildMediaMapsForPlatform(platformId, roms)
        // Wrapping each conversion in try and mapNotNull means one bad ROM only drops its own tile
        // (after logging it), and the rest of the chunk is still returned.
        return roms.mapNotNull { rom ->
            try {
                toGameTile(
                    rom,
                    applyGameOverride(rom, visuals),
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (e: Exception) {
                Log.e("GetHomeDataUseCase", "Failed to convert ROM to GameTile: ${rom.displayName}", e)
                null
            }
        }
    }

    /**
     * Same flow as getGameTilesChunk, but it fetches the platform's favorites up to limit with no
     * offset.
     */
    suspend fun getFavoriteGameTilesForPlatformChunk(platformId: String, limit: Int): List<GameTile> {
        val visuals = getVisualsForPlatform(platformId)
        ensureGameOverridesPopulated()
        val roms = romRepository.getFavoriteRomsForPlatformChunk(platformId, limit)
        val media = buildMediaMapsForPlatform(platformId, roms)
        return roms.mapNotNull { rom ->
            try {
                toGameTile(
                    rom,
                    applyGameOverride(rom, visuals),
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (e: Exception) {
                Log.e("GetHomeDataUseCase", "Failed to convert favorite ROM to GameTile: ${rom.displayName}", e)
                null
            }
        }
    }

    suspend fun getLastPlayedGameTileForPlatform(platformId: String): GameTile? {
        // The three collection ids are not platforms, so they are answered by global last-played
        // queries; any other id is treated as a platform id.
        val rom = when (platformId) {
            "all_collection", "recent_collection" -> romRepository.getLastPlayedRomGlobal()
            "favorites_collection" -> romRepository.getLastPlayedFavoriteRom()
            else -> romRepository.getLastPlayedRomForPlatform(platformId)
        } ?: return null

        // Visuals and media are keyed by the ROM's own platform and not by platformId, because for
        // a collection id platformId names no platform row.
        val romPlatformId = rom.platformId
        val visuals = getVisualsForPlatform(romPlatformId)
        ensureGameOverridesPopulated()
        val media = buildMediaMapsForPlatform(romPlatformId, listOf(rom))
        return try {
            toGameTile(
                rom,
                applyGameOverride(rom, visuals),
                media.cover[rom.id],
                media.logo[rom.id],
                media.screenshot[rom.id],
                media.video[rom.id]
            )
        } catch (e: Exception) {
            Log.e("GetHomeDataUseCase", "Failed to convert last-played ROM to GameTile: ${rom.displayName}", e)
            null
        }
    }

    /** Fetches one chunk of games across all platforms for the pager. */
    suspend fun getAllGameTilesChunk(
        limit: Int,
        offset: Int,
        hideMultiDiscParts: Boolean = true,
        favoritesFirst: Boolean = false
    ): List<GameTile> {
        // This also loads the game overrides, so tileVisualsFor below sees both the platform cache
        // and the overrides.
        ensureVisualsCachePopulated()
        val roms = romRepository.getVisibleRomsChunk(limit, offset, hideMultiDiscParts, favoritesFirst)
        val media = buildMediaMapsForMixedPlatforms(roms)
        // A ROM whose visuals lookup misses the cache still renders with fallbackVisuals instead
        // of being dropped.
        return roms.mapNotNull { rom ->
            // Mixed-platform path: resolve visuals per-ROM from the shared cache so a single chunk
            // never mis-assigns one platform's overlay dimensions to another platform's ROMs.
            val visuals = tileVisualsFor(rom)
            try {
                toGameTile(
                    rom,
                    visuals,
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (e: Exception) {
                Log.e("GetHomeDataUseCase", "Failed to convert ROM to GameTile: ${rom.displayName}", e)
                null
            }
        }
    }

    /** Last [limit] visible rows for a platform. */
    suspend fun getGameTilesLastChunk(
        platformId: String,
        limit: Int,
        hideMultiDiscParts: Boolean = true,
        favoritesFirst: Boolean = false
    ): List<GameTile> {
        // Single-platform tail page: visuals are resolved once for the whole page, and the
        // overrides are loaded before mapping.
        val visuals = getVisualsForPlatform(platformId)
        ensureGameOverridesPopulated()
        val roms = romRepository.getVisibleRomsForPlatformLastChunk(platformId, limit, hideMultiDiscParts, favoritesFirst)
        val media = buildMediaMapsForPlatform(platformId, roms)
        return roms.mapNotNull { rom ->
            try {
                toGameTile(
                    rom,
                    applyGameOverride(rom, visuals),
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (_: Exception) { null }
        }
    }

    /** Last [limit] visible rows across all platforms. */
    suspend fun getAllGameTilesLastChunk(
        limit: Int,
        hideMultiDiscParts: Boolean = true,
        favoritesFirst: Boolean = false
    ): List<GameTile> {
        // Mixed-platform tail page, so the full platform cache is needed before tileVisualsFor
        // runs.
        ensureVisualsCachePopulated()
        val roms = romRepository.getVisibleRomsLastChunk(limit, hideMultiDiscParts, favoritesFirst)
        val media = buildMediaMapsForMixedPlatforms(roms)
        return roms.mapNotNull { rom ->
            val visuals = tileVisualsFor(rom)
            try {
                toGameTile(
                    rom,
                    visuals,
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (_: Exception) { null }
        }
    }

    /** One chunk of favorites across all platforms. */
    suspend fun getFavoriteGameTilesChunk(limit: Int, offset: Int): List<GameTile> {
        // Favorites can span platforms, so this takes the mixed-platform path with per-ROM
        // visuals.
        ensureVisualsCachePopulated()
        val roms = romRepository.getFavoriteRomsChunk(limit, offset)
        val media = buildMediaMapsForMixedPlatforms(roms)
        return roms.mapNotNull { rom ->
            val visuals = tileVisualsFor(rom)
            try {
                toGameTile(
                    rom,
                    visuals,
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (e: Exception) {
                Log.e("GetHomeDataUseCase", "Failed to convert favorite ROM to GameTile: ${rom.displayName}", e)
                null
            }
        }
    }

    /** Last [limit] favorites across all platforms. */
    suspend fun getFavoriteGameTilesLastChunk(limit: Int): List<GameTile> {
        // Tail page of cross-platform favorites; failures are dropped without being logged.
        ensureVisualsCachePopulated()
        val roms = romRepository.getFavoriteRomsLastChunk(limit)
        val media = buildMediaMapsForMixedPlatforms(roms)
        return roms.mapNotNull { rom ->
            val visuals = tileVisualsFor(rom)
            try {
                toGameTile(
                    rom,
                    visuals,
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (_: Exception) { null }
        }
    }

    suspend fun getRecentlyPlayedGameTiles(limit: Int = 20): List<GameTile> {
        val roms = romRepository.getRecentlyPlayedRoms(limit)
        // The recently played list can span platforms, so it reuses the mixed-platform builder.
        return buildGameTiles(roms)
    }

    /**
     * A public entry point for any ROM list the caller already holds. An empty list returns before
     * any cache or DAO work.
     */
    suspend fun buildGameTiles(roms: List<RomEntry>): List<GameTile> {
        if (roms.isEmpty()) return emptyList()
        ensureVisualsCachePopulated()
        val media = buildMediaMapsForMixedPlatforms(roms)
        return roms.mapNotNull { rom ->
            // Mixed-platform path: the source ROMs can span several platforms, so assign each ROM
            // its own platform's dimensions like getAllGameTilesChunk.
            val visuals = tileVisualsFor(rom)
            try {
                toGameTile(
                    rom,
                    visuals,
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (e: Exception) {
                Log.e("GetHomeDataUseCase", "Failed to convert ROM to GameTile: ${rom.displayName}", e)
                null
            }
        }
    }

    /** One chunk of a custom collection's games. */
    suspend fun getUserCollectionGameTilesChunk(collectionId: String, limit: Int, offset: Int): List<GameTile> {
        // A user collection can hold ROMs from many platforms, so it needs the full platform cache
        // and mixed-platform media lookups.
        ensureVisualsCachePopulated()
        val roms = userCollectionRepository.getGamesInCollectionChunk(collectionId, limit, offset)
        val media = buildMediaMapsForMixedPlatforms(roms)
        return roms.mapNotNull { rom ->
            // Mixed-platform path (custom collection): per-ROM dimensions, like getAllGameTilesChunk.
            val visuals = tileVisualsFor(rom)
            try {
                toGameTile(
                    rom,
                    visuals,
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (e: Exception) {
                Log.e("GetHomeDataUseCase", "Failed to convert collection ROM to GameTile: ${rom.displayName}", e)
                null
            }
        }
    }

    /**
     * Tail page of a user collection, built the same way as getUserCollectionGameTilesChunk.
     */
    suspend fun getUserCollectionGameTilesLastChunk(collectionId: String, limit: Int): List<GameTile> {
        ensureVisualsCachePopulated()
        val roms = userCollectionRepository.getGamesInCollectionLastChunk(collectionId, limit)
        val media = buildMediaMapsForMixedPlatforms(roms)
        return roms.mapNotNull { rom ->
            val visuals = tileVisualsFor(rom)
            try {
                toGameTile(
                    rom,
                    visuals,
                    media.cover[rom.id],
                    media.logo[rom.id],
                    media.screenshot[rom.id],
                    media.video[rom.id]
                )
            } catch (e: Exception) {
                Log.e("GetHomeDataUseCase", "Failed to convert collection ROM to GameTile: ${rom.displayName}", e)
                null
            }
        }
    }

    private suspend fun ensureVisualsCachePopulated() {
        // Overrides are checked first, even when the visuals cache is already complete, because
        // clearVisualCache can reset the two independently of each other.
        ensureGameOverridesPopulated()
        if (visualsCacheFullyPopulated) return
        val platforms = platformRepository.getAllPlatformsList()
        // Resolve every platform's appearance overlay in one pass; skipped when no overlay source is set.
        val resolvedOverlays: Map<String, ResolvedOverlay> =
            if (themeRepository.hasAnyOverlaySource()) {
                themeRepository.effectiveAppearances(platforms).mapValues { it.value.overlay }
            } else {
                emptyMap()
            }
        // This overwrites any entries that getVisualsForPlatform cached earlier, so all platforms
        // end up resolved from this single batch.
        for (platform in platforms) {
            // A platform missing from resolvedOverlays goes through the non-suspend overload and
            // keeps its base visuals.
            visualsCache[platform.id] = platformToVisuals(platform, resolvedOverlays[platform.id])
        }
        // The flag is set only after the loop finishes. If a repository call throws first, the
        // flag stays false and the next caller retries the full pass.
        visualsCacheFullyPopulated = true
    }

    /** Visuals for a ROM from the shared platform cache, falling back to generic defaults when its
     *  platform isn't cached, with the ROM's own game override applied. */
    private fun tileVisualsFor(rom: RomEntry): PlatformVisuals {
        // A platform that was not among the listed platforms when the cache was filled falls back
        // to gray with the default aspect and overlay off, unless a game override replaces it.
        val base = visualsCache[rom.platformId] ?: fallbackVisuals
        // A game-scope override wins for just this ROM; otherwise this platform's render.
        return applyGameOverride(rom, base)
    }

    /**
     * Loads the per-game overlay overrides and every platform's raw cover aspect once. No-op when no
     * game has an override.
     */
    internal suspend fun ensureGameOverridesPopulated() {
        if (gameOverridesPopulated) return
        // With no overrides at all, platforms are never loaded and both maps stay empty, so
        // applyGameOverride always returns its base unchanged.
        if (!themeRepository.hasAnyGameOverlayOverride()) {
            gameOverridesPopulated = true
            return
        }
        val platforms = platformRepository.getAllPlatformsList()
        for (platform in platforms) {
            // Stores the row's aspectRatio, not overlayCoverAspectRatio, because
            // applyResolvedOverlay expects the raw platform aspect.
            platformRawAspects[platform.id] = platform.aspectRatio ?: DEFAULT_COVER_ASPECT
        }
        // putAll adds to the map and does not clear it first, so only clearVisualCache removes
        // stale overrides.
        gameOverrideOverlays.putAll(themeRepository.resolveGameOverlayOverrides(platforms))
        gameOverridesPopulated = true
    }

    /**
     * Applies this ROM's game-scope overlay override to [base], if it has one, using its platform's raw
     * cover aspect.
     */
    internal fun applyGameOverride(rom: RomEntry, base: PlatformVisuals): PlatformVisuals {
        // The lookup key combines the ROM id with its platform id through gameOverlayKey. A ROM
        // with no entry keeps the platform visuals it was given.
        val override = gameOverrideOverlays[gameOverlayKey(rom.id, rom.platformId)] ?: return base
        // A platform that was missing when the raw aspects were loaded uses DEFAULT_COVER_ASPECT.
        val rawAspect = platformRawAspects[rom.platformId] ?: DEFAULT_COVER_ASPECT
        return applyResolvedOverlay(base, override, rawAspect)
    }

    /** Defaults used when the shared platform cache has no entry for a ROM's platform. */
    private val fallbackVisuals: PlatformVisuals = PlatformVisuals(
        color = Color.Gray,
        aspectRatio = DEFAULT_COVER_ASPECT,
        overlayUri = null,
        overlayMaskUri = null,
        overlayEnabled = false,
        overlayTransforms = OverlayTransforms(1f, 1f, 0f, 0f),
        overlayMaskRoundness = 0f,
        overlaySpinEnabled = false,
        overlaySpinOverlayEnabled = false,
        coverSpinEnabled = false,
        overlayPreserveAspectRatio = true,
        overlayFitMode = OverlayFitMode.DEFAULT,
        overlayAspectRatio = null,
    )

    /**
     * A cache hit returns right away. A miss resolves the platform through the suspend
     * platformToVisuals, which may query the theme repository for that single platform.
     */
    private suspend fun getVisualsForPlatform(platformId: String): PlatformVisuals {
        visualsCache[platformId]?.let { return it }
        val platform = platformRepository.getPlatformById(platformId)
        val visuals = platformToVisuals(platform)
        // Only cache visuals of platforms that exist.
        if (platform != null) {
            visualsCache[platformId] = visuals
        }
        return visuals
    }

    /** Parses a hex color string, falling back to gray. */
    private fun toComposeColor(hex: String): Color {
        // parseColor throws on any string it cannot parse (for example a blank string or malformed
        // hex), and the catch turns that into gray.
        return try { Color(android.graphics.Color.parseColor(hex)) } catch (_: Exception) { Color.Gray }
    }

    /** Base render values from the platform row; a null platform yields the defaults. */
    private fun buildBaseVisuals(platform: Platform?): PlatformVisuals {
        // Neutral transforms (scale 1, offset 0) are used when there is no row or a field is null.
        val transforms = OverlayTransforms(
            scaleX = platform?.overlayScaleX ?: 1f,
            scaleY = platform?.overlayScaleY ?: 1f,
            offsetX = platform?.overlayOffsetX ?: 0f,
            offsetY = platform?.overlayOffsetY ?: 0f
        )
        // Aspect precedence is overlayCoverAspectRatio, then aspectRatio, then the default. For
        // example, a row with a null overlay cover aspect and an aspectRatio of 0.75 gives 0.75.
        return PlatformVisuals(
            color = platform?.colorHex?.let { toComposeColor(it) } ?: Color.Gray,
            aspectRatio = platform?.overlayCoverAspectRatio ?: platform?.aspectRatio ?: 0.6666667f,
            overlayUri = platform?.overlayUri,
            overlayMaskUri = platform?.overlayMaskUri,
            overlayEnabled = platform?.overlayEnabled ?: false,
            overlayTransforms = transforms,
            overlayMaskRoundness = platform?.overlayMaskRoundness ?: 0f,
            overlaySpinEnabled = platform?.overlaySpinEnabled ?: false,
            overlaySpinOverlayEnabled = platform?.overlaySpinOverlayEnabled ?: false,
            coverSpinEnabled = platform?.coverSpinEnabled ?: false,
            // Defaults to preserving the aspect ratio without a platform row.
            overlayPreserveAspectRatio = platform?.overlayPreserveAspectRatio ?: true,
            overlayFitMode = OverlayFitMode.fromStorage(platform?.overlayFitMode),
            overlayAspectRatio = platform?.overlayAspectRatio
        )
    }

    /**
     * Applies a resolved overlay onto [base]. The tile aspect comes from [tileCoverAspect]; color and
     * cover spin are kept from [base].
     */
    private fun applyResolvedOverlay(
        base: PlatformVisuals,
        resolved: ResolvedOverlay,
        rawPlatformCoverAspect: Float
    ): PlatformVisuals {
        // Every overlay field of base is replaced by the resolved config, so overlay values from
        // the platform row do not carry through. Only color and coverSpinEnabled survive from
        // base.
        val config = resolved.config
        // The tile aspect comes from the resolved source together with the raw platform aspect,
        // not from base.aspectRatio, which may already be an overlay cover aspect.
        val aspect = tileCoverAspect(resolved, rawPlatformCoverAspect)
        val overlayUri = resolved.imageUri
        val overlayMaskUri = resolved.maskUri
        return base.copy(
            aspectRatio = aspect,
            overlayUri = overlayUri,
            overlayMaskUri = overlayMaskUri,
            // Enabled only when the config enables it and the resolved image uri is non-blank.
            overlayEnabled = config.enabled && !overlayUri.isNullOrBlank(),
            overlayTransforms = OverlayTransforms(
                scaleX = config.scaleX,
                scaleY = config.scaleY,
                offsetX = config.offsetX,
                offsetY = config.offsetY
            ),
            overlayMaskRoundness = config.maskRoundness,
            overlaySpinEnabled = config.spinEnabled,
            overlaySpinOverlayEnabled = config.spinOverlayEnabled,
            overlayPreserveAspectRatio = config.preserveAspectRatio,
            overlayFitMode = config.fitMode,
            overlayAspectRatio = config.frameAspectRatio
        )
    }

    /**
     * The suspend variant resolves one platform's appearance through the theme repository. It is
     * used by getGameTiles and by cache misses in getVisualsForPlatform.
     */
    internal suspend fun platformToVisuals(platform: Platform?): PlatformVisuals {
        val base = buildBaseVisuals(platform)
        // No overlay source anywhere → no resolution pass; the base visuals are used as they are.
        if (platform == null || !themeRepository.hasAnyOverlaySource()) return base
        val appearance = themeRepository.effectiveAppearance(platform).overlay
        // Passes the raw row aspect, the same value ensureGameOverridesPopulated stores, so
        // platform and game overlays map aspects the same way.
        return applyResolvedOverlay(base, appearance, platform.aspectRatio ?: DEFAULT_COVER_ASPECT)
    }

    /**
     * The non-suspend variant takes an overlay that was already resolved in the batch pass; a null
     * platform or a null overlay returns base unchanged.
     */
    private fun platformToVisuals(platform: Platform?, resolvedOverlay: ResolvedOverlay?): PlatformVisuals {
        val base = buildBaseVisuals(platform)
        return if (platform != null && resolvedOverlay != null) {
            applyResolvedOverlay(base, resolvedOverlay, platform.aspectRatio ?: DEFAULT_COVER_ASPECT)
        } else {
            base
        }
    }

    /**
     * Builds a tile from the ROM fields plus the given visuals and URIs. A custom name wins over
     * the display name, and the subtitle is always blank.
     */
    internal fun toGameTile(
        rom: RomEntry,
        visuals: PlatformVisuals,
        mediaCoverUri: String? = null,
        logoUri: String? = null,
        screenshotUri: String? = null,
        videoUri: String? = null
    ) = GameTile(
        id = rom.id,
        title = rom.customName ?: rom.displayName,
        subtitle = "",
        accent = visuals.color,
        romUri = rom.uri,
        platformId = rom.platformId,
        coverArtUri = mediaCoverUri?.let { uri ->
            val ts = rom.lastScraped
            // Appending the scrape timestamp changes the URI string whenever lastScraped changes.
            // For example, "cover.png" with ts 1700 becomes "cover.png?ts=1700".
            if (ts != null) "$uri?ts=$ts" else uri
        },
        aspectRatio = visuals.aspectRatio,
        overlayUri = visuals.overlayUri,
        overlayMaskUri = visuals.overlayMaskUri,
        overlayEnabled = visuals.overlayEnabled,
        overlayTransforms = visuals.overlayTransforms,
        overlayMaskRoundness = visuals.overlayMaskRoundness,
        overlaySpinEnabled = visuals.overlaySpinEnabled,
        overlaySpinOverlayEnabled = visuals.overlaySpinOverlayEnabled,
        coverSpinEnabled = visuals.coverSpinEnabled,
        overlayPreserveAspectRatio = visuals.overlayPreserveAspectRatio,
        overlayFitMode = visuals.overlayFitMode,
        overlayAspectRatio = visuals.overlayAspectRatio,
        logoUri = logoUri?.let { uri ->
            val ts = rom.lastScraped
            // The logo gets the same timestamp suffix as the cover.
            if (ts != null) "$uri?ts=$ts" else uri
        },
        screenshotUri = screenshotUri?.let { uri ->
            val ts = rom.lastScraped
            // The screenshot also gets the suffix, but the video URI below is passed through
            // unchanged.
            if (ts != null) "$uri?ts=$ts" else uri
        },
        videoUri = videoUri,
        description = rom.scrapedDescription,
        genre = rom.scrapedGenre,
        releaseDate = rom.scrapedReleaseDate,
        publisher = rom.scrapedPublisher,
        developer = rom.scrapedDeveloper,
        isFavorite = rom.isFavorite,
        lastPlayedAt = rom.lastLaunched,
    )

    suspend fun getFirstGameCoverUri(platformId: String): String? {
        // Uses the pager's chunk query with limit 1 and offset 0, hiding multi-disc parts, so
        // "first" matches the first tile the pager would show.
        val firstRom = romRepository.getVisibleRomsForPlatformChunk(platformId, 1, 0, true).firstOrNull() ?: return null
        return gameMediaDao.getEffectiveCoverUri(firstRom.id, firstRom.platformId)
    }

    suspend fun getBackgroundMediaUri(
        romId: String,
        platformId: String,
        priority: List<String>,
        useFanart: Boolean,
        useScreenshot: Boolean,
        useVideo: Boolean
    ): String? {
        // A thin wrapper that drops the media type from the selection and returns only the URI.
        return getBackgroundMediaSelection(romId, platformId, priority, useFanart, useScreenshot, useVideo)?.uri
    }

    suspend fun getBackgroundMediaSelection(
        romId: String,
        platformId: String,
        priority: List<String>,
        useFanart: Boolean,
        useScreenshot: Boolean,
        useVideo: Boolean
    ): BackgroundMediaSelection? {
        // The first entry in priority order whose toggle is on and which has at least one media
        // row wins. For example, with priority ["video","fanart"] and useVideo false, video is
        // skipped and fanart is returned if it exists. Unknown type strings are ignored, and an
        // empty priority list returns null.
        for (type in priority) {
            if (type == "fanart" && useFanart) {
                val media = gameMediaDao.getMediaByType(romId, platformId, MediaType.FANART)
                if (media.isNotEmpty()) {
                    // Takes the first row in the order the DAO returns them.
                    return BackgroundMediaSelection(media.first().uri, BackgroundMediaType.Fanart)
                }
            } else if (type == "screenshot" && useScreenshot) {
                val media = gameMediaDao.getScreenshots(romId, platformId)
                if (media.isNotEmpty()) {
                    return BackgroundMediaSelection(media.first().uri, BackgroundMediaType.Screenshot)
                }
            } else if (type == "video" && useVideo) {
                val media = gameMediaDao.getMediaByType(romId, platformId, MediaType.VIDEO)
                if (media.isNotEmpty()) {
                    return BackgroundMediaSelection(media.first().uri, BackgroundMediaType.Video)
                }
            }
        }
        return null
    }

    /**
     * The chosen background URI, together with its kind, so the caller can render fanart, a
     * screenshot or a video differently.
     */
    data class BackgroundMediaSelection(
        val uri: String,
        val mediaType: BackgroundMediaType
    )

    /**
     * One romId-to-uri map per media kind. Lookups for ROMs without media return null, and the
     * defaults let an empty ROM list skip every query.
     */
    private data class TileMediaMaps(
        val cover: Map<String, String> = emptyMap(),
        val logo: Map<String, String> = emptyMap(),
        val screenshot: Map<String, String> = emptyMap(),
        val video: Map<String, String> = emptyMap()
    )

    /**
     * Per-platform render settings that are copied into each GameTile; game overrides produce
     * changed copies through copy() and leave the cached instance untouched.
     */
    internal data class PlatformVisuals(
        val color: Color,
        val aspectRatio: Float,
        val overlayUri: String?,
        val overlayMaskUri: String?,
        val overlayEnabled: Boolean,
        val overlayTransforms: OverlayTransforms,
        val overlayMaskRoundness: Float,
        val overlaySpinEnabled: Boolean,
        val overlaySpinOverlayEnabled: Boolean,
        val coverSpinEnabled: Boolean,
        val overlayPreserveAspectRatio: Boolean,
        val overlayFitMode: OverlayFitMode,
        val overlayAspectRatio: Float?
    )
}
