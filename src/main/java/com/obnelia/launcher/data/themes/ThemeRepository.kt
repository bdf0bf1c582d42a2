package com.obnelia.launcher.data.themes

import android.content.Context
import com.obnelia.launcher.data.PlatformAliases
import com.obnelia.launcher.data.dao.ThemeDao
import com.obnelia.launcher.data.entities.GameOverlayOverride
import com.obnelia.launcher.data.entities.InstalledTheme
import com.obnelia.launcher.data.entities.OverlayPlatformSource
import com.obnelia.launcher.data.entities.Platform
import com.obnelia.launcher.data.entities.ThemeComponentSelection
import com.obnelia.launcher.data.entities.ThemePlatformOverride
import com.obnelia.launcher.data.entities.UserOverlay
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.EffectivePlatformAppearance
import com.obnelia.launcher.domain.theme.GameOverlayResolution
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.domain.theme.ParsedOverlayComponent
import com.obnelia.launcher.domain.theme.ParsedTheme
import com.obnelia.launcher.domain.theme.ResolvedOverlay
import com.obnelia.launcher.domain.theme.ThemeAppearanceResolver
import com.obnelia.launcher.domain.theme.ThemeComponent
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.ThemeInputAssembler
import com.obnelia.launcher.domain.theme.ThemeVersionGate
import com.obnelia.launcher.utils.mediaReadRetryDelayMs
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * Unknown kinds and rows missing their ids map to null, so a bad stored row is skipped rather than
 * thrown on.
 */
private fun OverlayPlatformSource.toOverlaySelection(): OverlaySelection? {
    return when (kind) {
        "DEFAULT" -> {
            // A preset id that OverlayPreset no longer knows yields null, not Default.
            val id = presetId?.takeIf { com.obnelia.launcher.data.models.OverlayPreset.findById(it) != null }
            if (id != null) OverlaySelection.Default(id, enabled) else null
        }
        "PACK" -> {
            val packId = sourcePackId
            val entryId = sourceEntryId
            // Pack needs both ids. If either one is missing, the whole selection is dropped.
            if (packId != null && entryId != null) OverlaySelection.Pack(packId, entryId, enabled) else null
        }
        "LIBRARY" -> libraryEntryId?.let { OverlaySelection.Library(it, enabled) }
        "NONE" -> OverlaySelection.None
        else -> null
    }
}

/**
 * Composite per-game overlay key `platformId/romId`. Two games with the same
 * `romId` across different platforms must not collide.
 */
fun gameOverlayKey(romId: String, platformId: String): String = "$platformId/$romId"

/**
 * Library overlays have no appearance source. A missing cover aspect ratio falls back to 2/3,
 * about 0.667.
 */
fun libraryOverlayEntryFor(entry: UserOverlay): ResolvedOverlay = ResolvedOverlay(
    imageUri = entry.imageUri,
    maskUri = entry.maskUri,
    config = OverlayConfig(
        enabled = entry.enabled,
        frameAspectRatio = entry.frameAspectRatio,
        coverAspectRatio = entry.coverAspectRatio ?: (2f / 3f),
        scaleX = entry.scaleX,
        scaleY = entry.scaleY,
        offsetX = entry.offsetX,
        offsetY = entry.offsetY,
        maskRoundness = entry.maskRoundness,
        spinEnabled = entry.spinEnabled,
        spinOverlayEnabled = entry.spinOverlayEnabled,
        preserveAspectRatio = entry.preserveAspectRatio,
        fitMode = OverlayFitMode.fromStorage(entry.fitMode),
    ),
    source = AppearanceSource.None,
)

/**
 * Same rules as the platform-source mapping, but game overrides also accept CUSTOM.
 */
fun GameOverlayOverride.toGameOverlaySelection(): OverlaySelection? = when (kind) {
    "DEFAULT" -> presetId
        ?.takeIf { OverlayPreset.findById(it) != null }
        ?.let { OverlaySelection.Default(presetId = it, enabled = enabled) }
    "PACK" -> {
        val pId = sourcePackId
        val eId = sourceEntryId
        if (pId != null && eId != null) {
            OverlaySelection.Pack(packId = pId, entryId = eId, enabled = enabled)
        } else {
            null
        }
    }
    "LIBRARY" -> libraryEntryId?.let { OverlaySelection.Library(entryId = it, enabled = enabled) }
    "NONE" -> OverlaySelection.None
    "CUSTOM" -> OverlaySelection.Custom
    else -> null
}

/**
 * Source of truth for installed themes, their global selections, per-platform overrides and
 * overlay sources, and the effective per-platform appearance derived from them.
 *
 * The pure resolution logic (ThemeAppearanceResolver) stays free of Android/Room dependencies:
 * this repository feeds it fully-resolved inputs assembled by [ThemeInputAssembler].
 *
 * The global theme state is resolved ONCE per resolution pass ([buildGlobalState]) and passed
 * into the pure per-platform resolver — see [effectiveAppearances].
 */
@Singleton
class ThemeRepository @Inject constructor(
    internal val themeDao: ThemeDao,
    internal val fileStore: ThemeFileStore,
    @ApplicationContext private val context: Context,
    private val manifestDiskCache: ResolvedManifestCache = NoOpResolvedManifestCache,
) {
    private val parser = ThemePackageParser()

    // Per-theme resolved-manifest memo, keyed by theme id. Install changes and `uninstall`
    // evict the entry (and its persistent copy, see `loadResolvedManifest`). A manifest whose
    // asset URI set wasn't complete is never memoized, so media copied later is picked up.
    private val manifestCache = ConcurrentHashMap<String, ParsedTheme>()

    // Themes whose last resolution could not resolve ALL manifest-referenced asset URIs.
    // Tracked so the reactive per-platform scan can retry with backoff while media appears.
    private val incompleteManifestIds = ConcurrentHashMap.newKeySet<String>()

    companion object {
        /**
         * Canonical platform id + known external aliases, derived from [PlatformAliases].
         * The exact internal name comes first, then the aliases, minus every alias key other
         * than the internal name itself.
         */
        internal fun platformAliasCandidates(internalName: String): List<String> {
            val aliasKeys = PlatformAliases.aliasMap.keys
            // An alias that is itself a key of the alias map belongs to another platform and is
            // dropped, unless it equals the lowercased internal name. For example, with
            // internalName "Abc", keys {"abc", "xyz"} and aliases ["xyz", "q"], the result is
            // ["Abc", "q"].
            val excluded = aliasKeys - internalName.lowercase()
            // The internal name always comes first, and distinct() removes an alias that repeats
            // it exactly.
            return (listOf(internalName) + PlatformAliases.aliasesFor(internalName).filterNot { it in excluded })
                .distinct()
        }

        /**
         * The effective per-platform appearance (backgrounds, logos, icons and overlay).
         * Pure (no Android / no repository state), so it is shared by the reactive
         * [observeEffectiveAppearances], the one-shot [effectiveAppearance] / [effectiveAppearances],
         * and unit tests via [state].
         */
        internal fun effectiveAppearanceFor(
            platform: Platform,
            state: GlobalThemeState,
            aliasCandidates: (String) -> List<String> = ::platformAliasCandidates,
        ): EffectivePlatformAppearance {
            // These are the component types customized for this platform. The assembler sees them
            // as overridden.
            val overridden = ThemeComponentType.entries
                .filter { (platform.id to it) in state.overrides }
                .toSet()
            val assemblerState = ThemeInputAssembler.State(
                selectionsByType = state.selectionsByType,
                overriddenTypes = overridden,
                selectedThemesById = state.manifests,
                aliasCandidates = aliasCandidates,
            )
            val manualUris = mapOf(
                ThemeComponentType.BACKGROUNDS to platform.backgroundImageUri,
                ThemeComponentType.LOGOS to platform.logoUri,
                ThemeComponentType.ICONS to platform.iconUri,
            ).mapNotNull { (type, uri) -> uri?.let { type to it } }.toMap()
            val inputs = ThemeInputAssembler.assembleAll(platform.internalName, manualUris, assemblerState)
            val appearance = ThemeAppearanceResolver.resolve(
                background = inputs.getValue(ThemeComponentType.BACKGROUNDS),
                logo = inputs.getValue(ThemeComponentType.LOGOS),
                icon = inputs.getValue(ThemeComponentType.ICONS),
            )
            // Overlays resolve through their own selector: the stored overlay source, adjusted
            // for whether the platform has a non-blank manual overlay.
            val selection = OverlaySelection.activeFor(
                rowSelection = state.overlaySources[platform.id],
                hasCustomSlot = !platform.overlayUri.isNullOrBlank(),
            )
            // A preset entry is looked up only for a Default selection; an unknown preset id gives
            // null.
            val presetEntry = (selection as? OverlaySelection.Default)
                ?.let { state.presetOverlays[it.presetId] }
            // The platform's manual overlay is supplied only for a Custom selection.
            val manualEntry = if (selection is OverlaySelection.Custom) manualOverlayEntryFor(platform) else null
            return appearance.copy(
                overlay = ThemeAppearanceResolver.resolveOverlay(
                    ThemeInputAssembler.assembleOverlay(
                        platform.internalName,
                        selection,
                        presetEntry,
                        manualEntry,
                        assemblerState,
                        (selection as? OverlaySelection.Library)
                            ?.let { state.libraryOverlays[it.entryId] },
                    ),
                ),
            )
        }

        /**
         * The manual overlay entry synthesized from the platform's own overlay columns.
         * Also used per-game: a Custom game override adopts the platform's manual overlay.
         */
        private fun manualOverlayEntryFor(platform: Platform): ResolvedOverlay? {
            // With no overlay URI there is no manual entry.
            val uri = platform.overlayUri ?: return null
            return ResolvedOverlay(
                uri,
                platform.overlayMaskUri,
                OverlayConfig(
                    platform.overlayEnabled,
                    platform.overlayAspectRatio,
                    // Cover aspect: the overlay's own, else the platform's, else 2:3.
                    platform.overlayCoverAspectRatio ?: platform.aspectRatio ?: 0.6666667f,
                    platform.overlayScaleX,
                    platform.overlayScaleY,
                    platform.overlayOffsetX,
                    platform.overlayOffsetY,
                    platform.overlayMaskRoundness,
                    platform.overlaySpinEnabled,
                    platform.overlaySpinOverlayEnabled,
                    platform.overlayPreserveAspectRatio,
                    OverlayFitMode.fromStorage(platform.overlayFitMode),
                ),
                AppearanceSource.None,
            )
        }
    }

    // ----- Selection management ---------------------------------------------------------

    /**
     * Select an installed theme as the global source for an appearance type.
     * Clears any per-platform overrides for that type — a fresh selection supersedes the
     * customized per-platform layer — and stamps the theme's last-applied time.
     *
     * Overlays are a per-platform selection and cannot be set here; use [selectPackOverlay].
     * Throws [IllegalArgumentException] if [type] is not an appearance type or [themeId] is
     * not installed.
     */
    suspend fun setSelection(type: ThemeComponentType, themeId: String) {
        // Only appearance types can be selected globally; anything else throws
        // IllegalArgumentException.
        require(type.isAppearance) {
            "OVERLAYS is a per-platform selection (ADR-0028); it cannot be set as a library-wide source"
        }
        // The installed-theme check runs before any write, so selecting a missing theme changes
        // nothing.
        val installed = themeDao.getInstalledTheme(themeId)
        require(installed != null) { "Cannot select theme '$themeId' for $type: it is not installed" }
        themeDao.upsertSelection(
            ThemeComponentSelection(componentType = type.name, themeId = themeId),
        )
        // Superseding a customized selection: drop all per-platform overrides of this type.
        themeDao.deleteOverridesForType(type.name)
        themeDao.updateLastApplied(themeId, System.currentTimeMillis())
    }

    /** Revert a global type to the system default and drop its per-platform overrides. */
    suspend fun clearSelection(type: ThemeComponentType) {
        themeDao.clearSelection(type.name)
        // Clearing also drops this type's per-platform overrides, so every platform reverts
        // together.
        themeDao.deleteOverridesForType(type.name)
    }

    /**
     * Stop using [themeId]: detach it from every global type selection and remove every
     * per-platform overlay source naming its pack. Does NOT remove the theme's files or its
     * installed-theme row — call [uninstall] for that.
     */
    suspend fun stopUsing(themeId: String) {
        themeDao.clearSelectionsForTheme(themeId)
        removePackOverlaySourcesForPack(themeId)
    }

    // ----- Per-platform override management ---------------------------------------------

    /**
     * Toggle a per-platform customization layer:
     *  - [active] = true  → mark this platform+type as customized. Idempotent.
     *  - [active] = false → remove the layer, reverting to the global theme / fallback.
     */
    suspend fun setOverride(platformId: String, type: ThemeComponentType, active: Boolean) {
        // Upsert makes repeated activation a no-op.
        if (active) themeDao.upsertOverride(ThemePlatformOverride(platformId, type.name))
        else themeDao.removeOverride(platformId, type.name)
    }

    suspend fun isOverridden(platformId: String, type: ThemeComponentType): Boolean {
        return themeDao.isOverridden(platformId, type.name)
    }

    // ----- Per-platform overlay selection -----------------------------------------------

    /** Select an installed theme pack's overlay entry, identified by pack id + entry id. */
    suspend fun selectPackOverlay(platformId: String, packId: String, entryId: String) {
        // Each platform has one overlay source row, keyed by platform id, so any select call
        // replaces the previous choice. The "PACK" kind written here is what the reconcile filters
        // and buildGlobalState match.
        themeDao.upsertOverlaySource(
            OverlayPlatformSource(platformId, "PACK", null, packId, entryId, true),
        )
    }

    /** Select a built-in preset overlay by id. */
    suspend fun selectDefaultOverlay(platformId: String, presetId: String) {
        themeDao.upsertOverlaySource(
            OverlayPlatformSource(platformId, "DEFAULT", presetId, null, null, true),
        )
    }

    /** Select an overlay from the user's overlay library. */
    suspend fun selectLibraryOverlay(platformId: String, entryId: String) {
        themeDao.upsertOverlaySource(
            OverlayPlatformSource(platformId, "LIBRARY", null, null, null, true, entryId),
        )
    }

    /** Explicitly show NO overlay on [platformId] — a selection value, not absence. */
    suspend fun selectNoneOverlay(platformId: String) {
        // Here a row of kind "NONE" is written to mean no overlay. Having no row instead means the
        // platform's own manual overlay.
        themeDao.upsertOverlaySource(OverlayPlatformSource(platformId, "NONE", null, null, null, true))
    }

    /** Select the platform's own manual overlay by removing its stored overlay source. */
    suspend fun selectCustomOverlay(platformId: String) {
        // Deleting the row is how the Custom choice is stored.
        removeOverlaySource(platformId)
    }

    /** Remove the per-platform overlay source. */
    suspend fun removeOverlaySource(platformId: String) {
        themeDao.deleteOverlaySource(platformId)
    }

    /** Remove every per-platform overlay source naming [packId]'s pack. */
    suspend fun removePackOverlaySourcesForPack(packId: String) {
        themeDao.deletePackOverlaySourcesForPack(packId)
    }

    /**
     * Remove pack overlay sources of [packId] whose entry no longer exists in the pack's
     * resolved manifest. A pack whose manifest can't be loaded is left alone; failures are
     * swallowed (cancellation excepted) because this is cleanup only.
     */
    private suspend fun reconcilePackOverlaySources(packId: String) {
        try {
            // A pack whose manifest cannot be loaded keeps all its sources.
            val theme = loadResolvedManifest(packId) ?: return
            // Entry ids come from the resolved manifest, where an entry whose image did not
            // resolve has already been dropped. A pack with no resolvable overlay entries gives an
            // empty set, so every PACK source of this pack is deleted.
            val entryIds = theme.overlayComponent()?.platforms?.values?.flatten()?.map { it.id }?.toSet()
                ?: emptySet()
            themeDao.getOverlaySources()
                .filter { it.kind == "PACK" && it.sourcePackId == packId && it.sourceEntryId !in entryIds }
                .forEach { themeDao.deleteOverlaySource(it.platformId) }
        } catch (e: CancellationException) {
            // The imported java.util.concurrent.CancellationException is the type behind coroutine
            // cancellation, so without this rethrow the catch-all below would swallow a cancelled
            // scope.
            throw e
        } catch (_: Exception) {
            // Cleanup only.
        }
    }

    /** Mute or unmute the platform's overlay source. */
    suspend fun setOverlayMuted(platformId: String, muted: Boolean) {
        // The stored flag is enabled, the inverse of muted.
        themeDao.setOverlaySourceEnabled(platformId, !muted)
    }

    /** The platform's overlay selection, or null when it has no stored source. */
    suspend fun overlaySelectionFor(platformId: String): OverlaySelection? =
        themeDao.getOverlaySource(platformId)?.toOverlaySelection()

    /** platformId → overlay selection. */
    suspend fun overlaySourcesByPlatform(): Map<String, OverlaySelection> =
        themeDao.getOverlaySources()
            .mapNotNull { row -> row.toOverlaySelection()?.let { row.platformId to it } }
            .toMap()

    /** Reactive overlay source rows. */
    fun observeOverlaySources(): Flow<List<OverlayPlatformSource>> =
        themeDao.observeOverlaySources()

    /** Does ANY platform hold an overlay source? */
    suspend fun hasAnyOverlaySource(): Boolean = themeDao.hasAnyOverlaySource()

    // ----- Per-game overlay overrides ---------------------------------------------------

    /**
     * Select a pack overlay entry as a per-game override. Resolved through
     * [resolveGameOverlayOverrides], which wins over the platform layer.
     */
    suspend fun setGamePackOverlay(romId: String, platformId: String, packId: String, entryId: String) {
        themeDao.upsertGameOverlayOverride(
            GameOverlayOverride(romId, platformId, "PACK", null, packId, entryId, true),
        )
    }

    /** Select a built-in preset as a per-game override. */
    suspend fun setGameDefaultOverlay(romId: String, platformId: String, presetId: String) {
        themeDao.upsertGameOverlayOverride(
            GameOverlayOverride(romId, platformId, "DEFAULT", presetId, null, null, true),
        )
    }

    /** Show NO overlay on the game itself — a selection value, not deletion. */
    suspend fun setGameNoneOverlay(romId: String, platformId: String) {
        themeDao.upsertGameOverlayOverride(
            GameOverlayOverride(romId, platformId, "NONE", null, null, null, true),
        )
    }

    /** Select a user-library overlay as a per-game override. */
    suspend fun setGameLibraryOverlay(romId: String, platformId: String, entryId: String) {
        themeDao.upsertGameOverlayOverride(
            GameOverlayOverride(romId, platformId, "LIBRARY", null, null, null, true, entryId),
        )
    }

    /** Clear a game override — the game follows its platform again. */
    suspend fun clearGameOverlayOverride(romId: String, platformId: String) {
        themeDao.deleteGameOverlayOverride(romId, platformId)
    }

    /** The game's override selection, or null when it follows its platform. */
    suspend fun gameOverlayOverrideFor(romId: String, platformId: String): OverlaySelection? =
        themeDao.getGameOverlayOverride(romId, platformId)?.toGameOverlaySelection()

    /** Reactive game-override rows. */
    fun observeGameOverlayOverrides(): Flow<List<GameOverlayOverride>> =
        themeDao.observeGameOverlayOverrides()

    /** Does ANY game hold an overlay override? */
    suspend fun hasAnyGameOverlayOverride(): Boolean = themeDao.hasAnyGameOverlayOverride()

    /** Remove every game override naming [packId]'s pack. */
    suspend fun removePackGameOverlayOverridesForPack(packId: String) {
        themeDao.deletePackGameOverlayOverridesForPack(packId)
    }

    // ----- User overlays ----------------------------------------------------------------

    /** The user overlay library. */
    suspend fun userOverlays(): List<UserOverlay> = themeDao.getUserOverlays()

    /** Reactive user overlay library rows. */
    fun observeUserOverlays(): Flow<List<UserOverlay>> = themeDao.observeUserOverlays()

    /** One user overlay library row, or null. */
    suspend fun userOverlay(entryId: String): UserOverlay? = themeDao.getUserOverlay(entryId)

    /** Is the user overlay library non-empty? */
    suspend fun hasAnyUserOverlay(): Boolean = themeDao.hasAnyUserOverlay()

    /**
     * Remove game overrides of [packId] whose entry no longer exists in the pack's resolved
     * manifest. Same rules as [reconcilePackOverlaySources].
     */
    private suspend fun reconcileGamePackOverlayOverrides(packId: String) {
        try {
            // A pack whose manifest cannot be loaded keeps all its game overrides.
            val theme = loadResolvedManifest(packId) ?: return
            val entryIds = theme.overlayComponent()?.platforms?.values?.flatten()?.map { it.id }?.toSet()
                ?: emptySet()
            themeDao.getGameOverlayOverrides()
                .filter { it.kind == "PACK" && it.sourcePackId == packId && it.sourceEntryId !in entryIds }
                .forEach { themeDao.deleteGameOverlayOverride(it.romId, it.platformId) }
        } catch (e: CancellationException) {
            // This rethrow keeps coroutine cancellation from being swallowed, as in
            // reconcilePackOverlaySources.
            throw e
        } catch (_: Exception) {
            // Cleanup only.
        }
    }

    /**
     * Resolve every per-game overlay override into the game's overlay, keyed by
     * [gameOverlayKey]. Overrides whose platform isn't in [platforms], or that resolve to
     * "use the platform overlay", are omitted.
     */
    @Suppress("CyclomaticComplexMethod", "ReturnCount")
    suspend fun resolveGameOverlayOverrides(
        platforms: List<Platform>,
    ): Map<String, ResolvedOverlay> {
        val overrides = themeDao.getGameOverlayOverrides()
        // This returns before buildGlobalState, which reads several tables and loads manifests.
        if (overrides.isEmpty()) return emptyMap()
        val state = buildGlobalState()
        val byId = platforms.associateBy { it.id }
        val resolved = HashMap<String, ResolvedOverlay>(overrides.size)
        // Game overrides use the same assembler as the platform layer, but with no per-platform
        // appearance overrides applied.
        overrides.forEach { row ->
            val platform = byId[row.platformId] ?: return@forEach
            val selection = row.toGameOverlaySelection() ?: return@forEach
            // Same assembler and resolver as the platform layer, fed with the game's own selection.
            val assembled = ThemeInputAssembler.assembleOverlay(
                platform.internalName,
                selection,
                (selection as? OverlaySelection.Default)
                    ?.let { state.presetOverlays[it.presetId] },
                if (selection is OverlaySelection.Custom) manualOverlayEntryFor(platform) else null,
                ThemeInputAssembler.State(
                    selectionsByType = state.selectionsByType,
                    overriddenTypes = emptySet(),
                    selectedThemesById = state.manifests,
                    aliasCandidates = ::platformAliasCandidates,
                ),
                (selection as? OverlaySelection.Library)
                    ?.let { state.libraryOverlays[it.entryId] },
            )
            // UsePlatform leaves the game out of the map, so callers fall back to the platform's
            // overlay.
            when (val resolution = ThemeAppearanceResolver.resolveGameOverlay(assembled)) {
                is GameOverlayResolution.Override ->
                    resolved[gameOverlayKey(row.romId, row.platformId)] = resolution.overlay
                GameOverlayResolution.UsePlatform -> Unit
            }
        }
        return resolved
    }

    /**
     * Install a theme package. With a [sourceFolderUri] the package is copied from that folder
     * by the file store, which runs the commit (recording the installed-theme row) as part of
     * the install; without one the commit runs directly.
     */
    suspend fun install(
        parsed: ParsedTheme,
        sourceFolderUri: String? = null,
        sourceUrl: String? = null,
        installedAtEpochMs: Long,
    ): Result<InstalledTheme> {
        var recorded: InstalledTheme? = null
        val commit: suspend () -> Unit = {
            val sizeBytes = sourceFolderUri?.let {
                // Size is measured only for folder installs. A non-positive measurement is stored
                // as null rather than 0.
                fileStore.themeFolderSizeBytes(parsed.id).takeIf { size -> size > 0L }
            }
            val row = buildInstalledRow(parsed, sourceUrl, installedAtEpochMs, sizeBytes)
            themeDao.upsertInstalledTheme(row)
            recorded = row
        }
        val result = if (sourceFolderUri == null) {
            // runCatching also catches CancellationException; it is rethrown below rather than
            // returned as an ordinary failure.
            runCatching { commit() }
        } else {
            fileStore.installFromFolder(
                sourceFolderUri,
                parsed.id,
                parsed,
                themeDao.getInstalledTheme(parsed.id)?.version,
                commit,
            )
        }.map { requireNotNull(recorded) }
        // Caches and overlay reconciliation are refreshed only when the install committed.
        if (result.isSuccess) installedThemeChanged(parsed.id)
        (result.exceptionOrNull() as? CancellationException)?.let { throw it }
        return result
    }

    /**
     * Install when the caller already holds the extracted package as relative-path -> bytes.
     * The recorded package size counts every file except catalog media.
     */
    suspend fun installExtracted(
        parsed: ParsedTheme,
        files: Map<String, ByteArray>,
        sourceUrl: String?,
        installedAtEpochMs: Long,
    ): Result<InstalledTheme> {
        val sources: List<ExportFile> = files.map { (relativePath, bytes) ->
            ExportFile(relativePath) { bytes.inputStream() }
        }
        // Catalog media does not count toward the package size. For example, theme.json at 1000
        // bytes, bg.png at 5000 and catalog-media/preview.png at 20000 give 6000.
        val packageBytes = files.filterKeys { !it.startsWith("catalog-media/") }.values.sumOf { it.size.toLong() }
        return installSources(
            parsed = parsed,
            files = sources,
            packageBytes = packageBytes,
            sourceUrl = sourceUrl,
            installedAtEpochMs = installedAtEpochMs,
        )
    }

    /** Install [files] as the theme's folder and record its installed-theme row on commit. */
    internal suspend fun installSources(
        parsed: ParsedTheme,
        files: List<ExportFile>,
        packageBytes: Long,
        sourceUrl: String?,
        installedAtEpochMs: Long,
        onProgress: (ThemeTransferProgress) -> Unit = {},
    ): Result<InstalledTheme> {
        // The row is built before the copy, so its size is the caller's packageBytes, not a
        // measurement of the written folder.
        val row = buildInstalledRow(parsed, sourceUrl, installedAtEpochMs, packageBytes)
        val result = fileStore.installSources(
            parsed.id,
            files,
            themeDao.getInstalledTheme(parsed.id)?.version,
            onProgress,
        ) { themeDao.upsertInstalledTheme(row) }.map { row }
        if (result.isSuccess) installedThemeChanged(parsed.id)
        (result.exceptionOrNull() as? CancellationException)?.let { throw it }
        return result
    }

    /** Refresh derived state after a theme's files and installed row have changed. */
    private suspend fun installedThemeChanged(themeId: String) {
        // A reinstall may reuse this id with different content: drop both manifest caches.
        manifestCache.remove(themeId)
        manifestDiskCache.delete(themeId)
        // Reconcile runs only after both manifest caches are evicted, because loadResolvedManifest
        // serves the in-memory memo first. Running it earlier would check overlay sources against
        // the previous install's entry ids.
        reconcilePackOverlaySources(themeId)
        reconcileGamePackOverlayOverrides(themeId)
    }

    internal fun buildInstalledRow(
        parsed: ParsedTheme,
        sourceUrl: String?,
        installedAtEpochMs: Long,
        sizeBytes: Long?,
    ): InstalledTheme = InstalledTheme(
        parsed.id,
        parsed.name,
        parsed.author,
        parsed.version,
        parsed.schemaVersion,
        parsed.contains.joinToString(",") { it.name },
        installedAtEpochMs,
        sourceUrl,
        description = parsed.description,
        sizeBytes = sizeBytes,
    )

    /**
     * Recreate installed-theme rows for theme folders that have no row: the folder's manifest
     * must parse, match the folder id, meet the app version floor and have every asset present.
     * Returns the recovered rows; a folder that fails any check is skipped.
     */
    @Suppress("CyclomaticComplexMethod", "NestedBlockDepth", "TooGenericExceptionCaught")
    suspend fun recoverInstalledThemes(
        currentAppVersion: String,
        recoveredAtEpochMs: Long,
    ): List<InstalledTheme> = withContext(Dispatchers.IO) {
        val committed = themeDao.getInstalledThemes().mapTo(HashSet()) { it.id }
        fileStore.themeFolderIds()
            .mapNotNull { themeId ->
                if (themeId in committed) return@mapNotNull null
                try {
                    val manifest = fileStore.readManifestText(themeId) ?: return@mapNotNull null
                    val parsed = (parser.parse(manifest) as? ThemePackageParseResult.Success)?.theme
                        ?: return@mapNotNull null
                    // The manifest id must match its folder name, and the manifest must pass the
                    // app version floor. Otherwise the folder is not recovered.
                    if (parsed.id != themeId ||
                        !ThemeVersionGate.meetsMinAppVersion(currentAppVersion, parsed.minAppVersion)
                    ) {
                        return@mapNotNull null
                    }
                    val assetPaths = collectAssetPaths(parsed)
                    // A manifest that references no assets is not recovered.
                    if (assetPaths.isEmpty()) return@mapNotNull null
                    val assetUris = fileStore.resolveAssetUris(themeId, assetPaths)
                    // Every referenced asset must resolve; a single missing file skips the folder.
                    if (assetPaths.any { it !in assetUris }) return@mapNotNull null
                    val measured = fileStore.themeFolderSizeBytes(themeId)
                    val row = buildInstalledRow(
                        parsed,
                        sourceUrl = null,
                        installedAtEpochMs = recoveredAtEpochMs,
                        sizeBytes = measured.takeIf { it > 0L },
                    )
                    themeDao.upsertInstalledTheme(row)
                    // Any memo left from an earlier load of this id is dropped, so the recovered
                    // row's manifest is resolved fresh.
                    manifestCache.remove(themeId)
                    manifestDiskCache.delete(themeId)
                    // Recording the id means a folder id listed twice is recovered only once.
                    committed.add(themeId)
                    row
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    null
                }
            }
    }

    /** Read a folder's manifest TEXT — validation/preview only, no asset URI resolution. */
    suspend fun readManifestTextFromFolder(sourceFolderUri: String): String? =
        fileStore.readManifestTextFromFolder(sourceFolderUri)

    /** Manifest-referenced asset paths of an installed theme that don't resolve to a file. */
    suspend fun unresolvedAssetPaths(themeId: String): List<String> {
        // An unreadable or unparsable manifest also gives an empty list, just as a fully present
        // one does.
        val manifestText = fileStore.readManifestText(themeId) ?: return emptyList()
        val parsed = (parser.parse(manifestText) as? ThemePackageParseResult.Success)?.theme
            ?: return emptyList()
        val assetPaths = collectAssetPaths(parsed)
        val resolved = fileStore.resolveAssetUris(themeId, assetPaths)
        return assetPaths.filter { it !in resolved }
    }

    /**
     * Delete an installed theme: drop its cached manifests and files, clear its global
     * selections, every overlay source and game override naming its pack, and its row.
     */
    suspend fun uninstall(themeId: String) {
        // The caches are dropped first so no later load serves this theme's manifest. The
        // installed row is deleted last, after the files and every reference.
        manifestCache.remove(themeId)
        manifestDiskCache.delete(themeId)
        fileStore.deleteTheme(themeId)
        themeDao.clearSelectionsForTheme(themeId)
        removePackOverlaySourcesForPack(themeId)
        removePackGameOverlayOverridesForPack(themeId)
        themeDao.deleteInstalledTheme(themeId)
    }

    fun observeInstalledThemes(): Flow<List<InstalledTheme>> = themeDao.observeInstalledThemes()

    suspend fun installedThemes(): List<InstalledTheme> = themeDao.getInstalledThemes()

    suspend fun installedTheme(themeId: String): InstalledTheme? = themeDao.getInstalledTheme(themeId)

    // ----- Picker queries ---------------------------------------------------------------

    /** Observe all global theme selections (type → themeId). */
    fun observeSelections(): Flow<List<ThemeComponentSelection>> = themeDao.observeSelections()

    /** Observe all per-platform overrides. */
    fun observeOverrides(): Flow<List<ThemePlatformOverride>> = themeDao.observeOverrides()

    /**
     * Ticks whenever selections, overrides, overlay sources, game overlay overrides or user
     * overlays change; the `Unit` payload is deliberately empty.
     */
    fun observeThemeState(): Flow<Unit> = combine(
        themeDao.observeSelections(),
        themeDao.observeOverrides(),
        themeDao.observeOverlaySources(),
        themeDao.observeGameOverlayOverrides(),
        themeDao.observeUserOverlays(),
    ) { _, _, _, _, _ -> }

    suspend fun exportedPackIds(): Set<String> = fileStore.exportedPackIds()

    // ----- Resolution -------------------------------------------------------------------

    /**
     * Snapshot of the global theme state, resolved once per pass from the DAO, so a caller
     * can resolve many platforms without repeated DAO reads.
     */
    suspend fun buildGlobalState(): GlobalThemeState {
        // Only the appearance types are kept from the stored selections.
        val selectionsByType = themeDao.getSelections()
            .mapNotNull { sel -> componentTypeOrNull(sel.componentType)?.let { it to sel.themeId } }
            .filter { (type) -> type.isAppearance }
            .toMap()
        // Stored type names that no longer match an enum entry are dropped.
        val overrides = themeDao.getOverrides()
            .mapNotNull { ov -> componentTypeOrNull(ov.componentType)?.let { ov.platformId to it } }
            .toSet()
        // Rows whose kind does not map to a selection are dropped.
        val overlaySources = themeDao.getOverlaySources()
            .mapNotNull { src -> src.toOverlaySelection()?.let { src.platformId to it } }
            .toMap()
        // Manifests load for the selected themes, every Pack overlay source's pack and every
        // per-game pack override's pack.
        val overrideOverlayPackIds = themeDao.getGameOverlayOverrides()
            .mapNotNullTo(linkedSetOf()) { row ->
                row.sourcePackId.takeIf { row.kind == "PACK" }
            }
        // This is a set, so a theme that is selected, used as a pack overlay source and used by
        // game overrides is loaded once.
        val packIds = selectionsByType.values.toSet() +
            overlaySources.values.filterIsInstance<OverlaySelection.Pack>().map { it.packId } +
            overrideOverlayPackIds
        // Themes whose manifest cannot be read or parsed are absent from manifests. The observer
        // treats a missing selected manifest as incomplete.
        val manifests = packIds.mapNotNull { themeId ->
            loadResolvedManifest(themeId)?.let { themeId to it }
        }.toMap()
        return GlobalThemeState(
            selectionsByType = selectionsByType,
            overrides = overrides,
            manifests = manifests,
            overlaySources = overlaySources,
            presetOverlays = builtInPresetOverlays(context.packageName),
            libraryOverlays = themeDao.getUserOverlays()
                .associate { it.id to libraryOverlayEntryFor(it) },
        )
    }

    /** True when any global theme selection exists. */
    suspend fun hasAnyThemeSelected(): Boolean = themeDao.hasAnySelection()

    /** The selected theme id for a global type, or null when unset (system default applies). */
    suspend fun selectedThemeId(type: ThemeComponentType): String? =
        themeDao.getSelections().firstOrNull { it.componentType == type.name }?.themeId

    /** One-shot, single-platform resolution of the effective appearance. */
    suspend fun effectiveAppearance(platform: Platform): EffectivePlatformAppearance =
        effectiveAppearanceFor(platform, buildGlobalState())

    /**
     * One-shot batch resolution: resolves the global state ONCE ([buildGlobalState]) and then
     * each platform in memory via [effectiveAppearanceFor].
     */
    suspend fun effectiveAppearances(platforms: List<Platform>): Map<String, EffectivePlatformAppearance> {
        val state = buildGlobalState()
        return platforms.associate { it.id to effectiveAppearanceFor(it, state) }
    }

    /**
     * Emits every platform's effective appearance once, then — while some selected theme's
     * manifest is missing or was resolved incompletely — re-resolves and re-emits after the
     * shared media-read retry delay, until the manifests are complete or the retry schedule
     * gives up.
     */
    fun observeEffectiveAppearances(
        platforms: List<Platform>,
    ): Flow<Map<String, EffectivePlatformAppearance>> = flow {
        var attempt = 0
        var state = buildGlobalState()
        emit(
            platforms.associate {
                it.id to effectiveAppearanceFor(it, state)
            },
        )
        while (true) {
            // Only globally selected themes decide completeness; overlay packs do not. With no
            // selections, all() is vacuously true and the flow ends after the first emission.
            val complete = state.selectionsByType.values.all { id ->
                id in state.manifests && id !in incompleteManifestIds
            }
            // The attempt counter advances only while incomplete. A null delay from the shared
            // schedule ends the flow, so a pack that never completes stops being retried.
            val delayMs = (if (complete) null else mediaReadRetryDelayMs(attempt++)) ?: return@flow
            delay(delayMs)
            // Each retry rebuilds the whole state, so selection changes made in the meantime are
            // picked up too.
            state = buildGlobalState()
            emit(
                platforms.associate {
                    it.id to effectiveAppearanceFor(it, state)
                },
            )
        }
    }

    /**
     * Load + parse a theme's manifest and substitute each asset's resolved URI for its relative
     * path. Null when the manifest can't be read/parsed.
     *
     * Two tiers: the in-memory memo, then the persistent [ResolvedManifestCache], which is
     * trusted only for the installed version AND assets-root stamp AND a complete URI set for
     * the stored manifest. Otherwise the manifest is resolved fresh; complete resolutions are
     * memoized and written back to the persistent cache.
     */
    @Suppress("NestedBlockDepth")
    suspend fun loadResolvedManifest(themeId: String): ParsedTheme? = withContext(Dispatchers.IO) {
        // The memo only ever holds complete resolutions, so a hit also clears any stale incomplete
        // flag.
        manifestCache[themeId]?.let {
            incompleteManifestIds.remove(themeId)
            return@withContext it
        }
        val version = themeDao.getInstalledTheme(themeId)?.version
        val stamp = fileStore.assetsRootStamp()
        // The persistent tier is consulted only when both the installed version and the
        // assets-root stamp are known. Otherwise the manifest is always resolved fresh.
        if (version != null && stamp != null) {
            val persisted = manifestDiskCache.read(themeId)?.takeIf {
                it.themeId == themeId &&
                    it.themeVersion == version &&
                    it.assetsRootStamp == stamp &&
                    it.resolvedUris.keys.containsAll(collectAssetPathsFromText(it.manifestText))
            }
            // If the persisted text no longer parses, control falls through to a fresh resolve,
            // which overwrites the bad entry.
            persisted?.let { hit ->
                parseAndApply(hit.manifestText, hit.resolvedUris)?.let { theme ->
                    manifestCache[themeId] = theme
                    return@withContext theme
                }
                // Parses no more → fall through to a fresh resolve (and a rewrite).
            }
        }
        // This returns null when the theme folder has no readable manifest.
        val manifestText = fileStore.readManifestText(themeId) ?: return@withContext null
        val assetPaths = collectAssetPathsFromText(manifestText)
        val assetUris = fileStore.resolveAssetUris(themeId, assetPaths)
        val parsed = parseAndApply(manifestText, assetUris) ?: return@withContext null
        // Memoize COMPLETE resolutions only — a manifest referencing assets that haven't been
        // copied yet stays out of the caches so media copied later is picked up.
        if (assetUris.keys.containsAll(assetPaths)) {
            incompleteManifestIds.remove(themeId)
            manifestCache[themeId] = parsed
            // The persistent copy is written only when it can be validated later against a version
            // and a stamp.
            if (version != null && stamp != null) {
                manifestDiskCache.write(
                    themeId,
                    PersistedResolvedManifest(
                        themeId = themeId,
                        themeVersion = version,
                        assetsRootStamp = stamp,
                        manifestText = manifestText,
                        resolvedUris = assetUris,
                    ),
                )
            }
        } else {
            incompleteManifestIds.add(themeId)
        }
        parsed
    }

    private fun parseAndApply(manifestText: String, assetUris: Map<String, String>): ParsedTheme? {
        val parseResult = parser.parse(manifestText)
        if (parseResult !is ThemePackageParseResult.Success) return null
        val raw = parseResult.theme ?: return null
        return raw.copy(
            backgrounds = resolveComponentUris(raw.backgrounds, assetUris),
            logos = resolveComponentUris(raw.logos, assetUris),
            icons = resolveComponentUris(raw.icons, assetUris),
            // Overlay image/mask paths resolve like any other asset.
            overlays = resolveOverlayUris(raw.overlays, assetUris),
        )
    }

    private fun collectAssetPathsFromText(manifestText: String): Set<String> {
        val parseResult = parser.parse(manifestText)
        if (parseResult !is ThemePackageParseResult.Success) return emptySet()
        val raw = parseResult.theme ?: return emptySet()
        return collectAssetPaths(raw)
    }

    private fun collectAssetPaths(raw: ParsedTheme): Set<String> {
        // The linked set removes paths shared by several slots and keeps the manifest order.
        val paths = linkedSetOf<String>()
        raw.backgrounds?.global?.let(paths::add)
        raw.backgrounds?.platforms?.values?.let(paths::addAll)
        raw.logos?.global?.let(paths::add)
        raw.logos?.platforms?.values?.let(paths::addAll)
        raw.icons?.global?.let(paths::add)
        raw.icons?.platforms?.values?.let(paths::addAll)
        raw.overlays?.platforms?.values?.flatten()?.forEach { entry ->
            paths += entry.imagePath
            // The mask is an asset too.
            entry.maskPath?.let(paths::add)
        }
        return paths
    }

    suspend fun installedThemePreviewUri(themeId: String): String? {
        val catalogMedia = fileStore.catalogMediaUris(themeId)
        // Cached catalog media wins: the preview, then the first screenshot.
        catalogMedia["preview"]?.let { return it }
        catalogMedia[ThemeCatalogMedia.shot(0)]?.let { return it }
        // Manifest fallbacks are already resolved URIs, not relative paths.
        val parsed = loadResolvedManifest(themeId) ?: return null
        // Fallback: global background, then the first per-platform background, then icons / logos.
        return parsed.backgrounds?.global
            ?: parsed.backgrounds?.platforms?.values?.firstOrNull()
            ?: parsed.icons?.platforms?.values?.firstOrNull()
            ?: parsed.logos?.platforms?.values?.firstOrNull()
    }

    /**
     * The cached screenshots of an installed theme, in order. A theme without screenshots
     * but with a cached preview returns that single image.
     */
    suspend fun installedThemeScreenshotUris(themeId: String): List<String> {
        val catalogMedia = fileStore.catalogMediaUris(themeId)
        // Screenshots must be numbered contiguously from 0, and the first gap stops the scan. With
        // shot(0), shot(1) and shot(3), two shots are returned.
        val shots = buildList {
            var index = 0
            while (true) {
                catalogMedia[ThemeCatalogMedia.shot(index)]?.let(::add) ?: break
                index++
            }
        }
        return shots.ifEmpty { listOfNotNull(catalogMedia["preview"]) }
    }

    /** Whether the theme's cached catalog media carries the sync marker for [version]. */
    suspend fun isCatalogMediaSynced(themeId: String, version: Int): Boolean =
        fileStore.catalogMediaUris(themeId).containsKey(ThemeCatalogMedia.syncMarker(version))

    /**
     * Cache catalog media (preview + screenshots) for an installed theme, keyed by name,
     * under the theme's "catalog-media" auxiliary folder.
     */
    suspend fun cacheCatalogMedia(themeId: String, files: Map<String, ByteArray>): Result<Unit> =
        fileStore.writeAuxiliaryFiles(themeId, files, "catalog-media")

    private fun resolveComponentUris(
        component: ThemeComponent?,
        resolved: Map<String, String>,
    ): ThemeComponent? {
        if (component == null) return null
        // An unresolved global path becomes null.
        val global = component.global?.let { resolved[it] }
        // Per-platform entries whose path does not resolve are dropped, so a partly copied theme
        // yields only its resolved slots.
        val platforms = component.platforms.mapNotNull { (platformId, path) ->
            resolved[path]?.let { platformId to it }
        }.toMap()
        // A component with nothing resolved collapses to null.
        return if (global == null && platforms.isEmpty()) {
            null
        } else {
            ThemeComponent(global = global, platforms = platforms)
        }
    }

    /**
     * Overlay image/mask paths → resolved URIs. An entry whose IMAGE doesn't resolve is
     * dropped; an unresolved mask becomes null.
     */
    private fun resolveOverlayUris(
        component: ParsedOverlayComponent?,
        resolved: Map<String, String>,
    ): ParsedOverlayComponent? {
        if (component == null) return null
        // Within each platform, an entry with an unresolved image is dropped, and an unresolved
        // mask becomes null.
        val platforms = component.platforms.mapNotNull { (platformId, entries) ->
            val resolvedEntries = entries.mapNotNull { entry ->
                resolved[entry.imagePath]?.let { imageUri ->
                    entry.copy(
                        imagePath = imageUri,
                        maskPath = entry.maskPath?.let(resolved::get),
                    )
                }
            }
            // A platform left with no entries is removed, and an empty component becomes null.
            if (resolvedEntries.isEmpty()) null else platformId to resolvedEntries
        }.toMap()
        return if (platforms.isEmpty()) null else ParsedOverlayComponent(platforms = platforms)
    }

    /**
     * An unknown stored name yields null instead of the exception that valueOf would throw.
     */
    private fun componentTypeOrNull(name: String): ThemeComponentType? =
        ThemeComponentType.entries.firstOrNull { it.name == name }
}
