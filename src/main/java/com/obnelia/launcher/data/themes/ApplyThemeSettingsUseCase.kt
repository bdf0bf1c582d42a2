/*
 * Applies a parsed theme to the app's settings for the requested settings groups, and keeps one
 * undo snapshot of what it replaced. invoke resolves wallpaper and font files only for APPEARANCE
 * and canvas documents only for CUSTOM_LAYOUTS. It then asks ThemeSettingsPlanner for global
 * writes, drops the font write if the font cannot be cached, and snapshots current values. After
 * that it writes globals, wallpapers and canvases in that order. undoLastApply replays the stored
 * snapshot through the same write helpers and then clears it. A top-level helper builds a
 * lowercased alias-to-id map.
 */
package com.obnelia.launcher.data.themes

import android.util.Log
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.domain.theme.CurrentGridCardState
import com.obnelia.launcher.domain.theme.GlobalSetting
import com.obnelia.launcher.domain.theme.GlobalWrite
import com.obnelia.launcher.domain.theme.PackAssetAvailability
import com.obnelia.launcher.domain.theme.ParsedTheme
import com.obnelia.launcher.domain.theme.PlannedValue
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeSettingsApplyPlan
import com.obnelia.launcher.domain.theme.ThemeSettingsPlanner
import com.obnelia.launcher.domain.theme.ThemeSettingsUndoSnapshot
import com.obnelia.launcher.ui.home.CarouselHorizontalAlignment
import com.obnelia.launcher.ui.home.CarouselNameDisplay
import com.obnelia.launcher.ui.home.CarouselTitleAnchor
import com.obnelia.launcher.ui.home.CarouselTitlePosition
import com.obnelia.launcher.ui.home.CarouselTitleStyle
import com.obnelia.launcher.ui.home.CarouselVerticalAlignment
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.GridDetailPaneMode
import com.obnelia.launcher.ui.home.GridTitleDisplay
import com.obnelia.launcher.ui.home.ListCoverSide
import com.obnelia.launcher.ui.home.ListNameDisplay
import com.obnelia.launcher.ui.home.ListPaneWidth
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.PlatformGridCardShape
import com.obnelia.launcher.ui.home.PlatformGridOrientation
import com.obnelia.launcher.ui.home.TitleOverflowMode
import com.obnelia.launcher.ui.home.background.BackgroundStyle
import com.obnelia.launcher.ui.home.background.PlatformBackgroundFallback
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.decodeGameMetadataFieldNames
import com.obnelia.launcher.ui.home.slidelayout.SlideScrimStrength
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppFont
import com.obnelia.launcher.ui.theme.AppTheme
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Builds a `lowercased alias -> id` map from `(internalName, id)` pairs, using
 * [aliasCandidates] to expand each internal name. Empty aliases are skipped and the first
 * mapping for an alias wins.
 */
internal fun buildInternalNameToIdMap(
    platforms: List<Pair<String, String>>,
    aliasCandidates: (internalName: String) -> List<String>,
): Map<String, String> {
    // LinkedHashMap keeps keys in first-insertion order, which follows platform order and then
    // each platform's alias order.
    val map = LinkedHashMap<String, String>()
    for ((internalName, skyscraperId) in platforms) {
        for (alias in aliasCandidates(internalName)) {
            val key = alias.lowercase()
            // Keys are lowercased before the empty check. For example, pairs (a, 1) and (b, 2)
            // whose aliases both lowercase to "x" give x -> 1.
            if (key.isNotEmpty()) map.getOrPut(key) { skyscraperId }
        }
    }
    return map
}

/**
 * Applies a theme's reproducible settings by calling the app-settings setters
 * directly — one typed branch per [GlobalSetting].
 */
@Singleton
class ApplyThemeSettingsUseCase @Inject constructor(
    private val appSettings: AppSettingsRepository,
    private val snapshot: ThemeSettingsSnapshot,
    private val undoStore: ThemeSettingsUndoStore,
    private val canvasStore: ThemeCanvasStore,
    private val fileStore: ThemeFileStore,
    private val fontCache: CustomFontCache,
) {
    /**
     * The snapshot is taken first and the writes come after, so the undo record holds the values
     * in place before any setter runs. groups defaults to every SettingsGroup.
     */
    suspend operator fun invoke(
        theme: ParsedTheme,
        groups: Set<SettingsGroup> = SettingsGroup.entries.toSet(),
    ) {
        // Without APPEARANCE the map is empty, so no wallpaper is written, snapshotted or reported
        // as available to the planner.
        val wallpapers = if (SettingsGroup.APPEARANCE in groups) {
            resolvedWallpaperUris(theme)
        } else {
            emptyMap()
        }
        // The font file is resolved only for APPEARANCE; without it, availability reports no font
        // and no custom font is cached.
        val font = if (SettingsGroup.APPEARANCE in groups) resolvedFont(theme) else null
        // The positional flags say whether the primary wallpaper, the secondary wallpaper and the
        // custom font resolved; they tell the planner which pack assets were found.
        val availability = PackAssetAvailability(
            WALLPAPER_PRIMARY in wallpapers,
            WALLPAPER_SECONDARY in wallpapers,
            font != null,
        )
        // A theme without a settings preset yields an empty plan, yet its wallpapers and canvases
        // are still applied. The current platform card background flag and foreground name are
        // read live and passed as CurrentGridCardState.
        val plan = theme.settingsPreset?.let { preset ->
            ThemeSettingsPlanner.planApply(
                preset,
                CurrentGridCardState(
                    appSettings.platformCardShowBackground.value,
                    appSettings.platformCardForeground.value.name,
                ),
                groups,
                availability,
            )
        } ?: ThemeSettingsApplyPlan()
        // Canvas documents are read and validated only when CUSTOM_LAYOUTS is requested.
        val slideJsons =
            if (SettingsGroup.CUSTOM_LAYOUTS in groups) usableCanvasDocuments(theme) else emptyMap()

        // This is true only when the theme's font resolved and the plan sets AppFont to the
        // EnumName "Custom"; a plan that picks a built-in font never triggers caching.
        val fontWrite = font != null &&
            plan.globalWrites.any { it.setting == GlobalSetting.AppFont && it.value.isCustom() }
        // && short-circuits, so cache runs only for a planned custom font. usableFont is null when
        // there is no such write or when caching returned false.
        val usableFont = font?.takeIf { fontWrite && fontCache.cache(it.uri) }
        // Example: the plan writes AppFont=Custom and caching fails, so every AppFont write is
        // removed; the current font stays and all other writes remain.
        val plannedWrites =
            if (fontWrite && usableFont == null) {
                Log.w(TAG, "font ${theme.id} could not be cached; keeping the current font")
                plan.globalWrites.filterNot { it.setting == GlobalSetting.AppFont }
            } else {
                plan.globalWrites
            }
        // The same filtered plan feeds both the snapshot and the writes, so undo only records
        // settings that are really written.
        val resolvedPlan = plan.copy(globalWrites = plannedWrites)

        // Only the surfaces and screens that will be written are captured, so undo restores
        // exactly what this apply changes.
        val before = snapshotBeforeApply(
            theme = theme,
            plan = resolvedPlan,
            canvasSurfaces = slideJsons.keys,
            wallpaperScreens = wallpapers.keys,
        )
        // An empty snapshot is not written, so whatever the store already holds stays the pending
        // undo.
        if (!before.isEmpty) undoStore.write(before)

        // The font passed here must be the cached usableFont, because applyValues routes a Custom
        // AppFont write to it. Wallpapers and canvases follow the globals.
        applyValues(resolvedPlan.globalWrites, usableFont)
        wallpapers.forEach { (screen, uri) -> applyWallpaperUri(screen, uri) }
        // canvasStore.write reports failure by returning false; each failure is logged and the
        // remaining surfaces are still written.
        slideJsons.forEach { (surface, json) ->
            if (!canvasStore.write(surface, json)) {
                Log.w(TAG, "failed to write canvas for $surface")
            }
        }
        // Keys the planner dropped are only logged, never applied.
        resolvedPlan.dropped.forEach {
            Log.i(TAG, "preset key dropped: ${it.scope}.${it.key} — ${it.reason}")
        }
    }

    /**
     * Returns null when the theme has no font section or its file does not resolve to a URI.
     * Otherwise the result carries the resolved URI and the theme's font name.
     */
    private suspend fun resolvedFont(theme: ParsedTheme): AppFont.Custom? {
        val settings = theme.font ?: return null
        // Asset paths are resolved against the theme id through fileStore; the returned URI is the
        // one that gets cached and stored.
        val uri = fileStore.resolveAssetUri(theme.id, settings.path)
        if (uri == null) {
            Log.w(TAG, "font ${theme.id}/${settings.path} is missing")
            return null
        }
        return AppFont.Custom(uri, settings.name)
    }

    /**
     * Matches only an EnumName of exactly "Custom"; such writes need a cached font file rather
     * than a name lookup.
     */
    private fun PlannedValue.isCustom(): Boolean =
        this is PlannedValue.EnumName && name == "Custom"

    /**
     * Resolves a theme's wallpaper files to URIs under the primary and
     * secondary screen keys. A missing file becomes an absent entry (its
     * slot keeps what it has).
     */
    private suspend fun resolvedWallpaperUris(theme: ParsedTheme): Map<String, String> {
        // A theme with no wallpaper section leaves both screens untouched.
        val wallpaper = theme.wallpaper ?: return emptyMap()
        // Example: primaryPath resolves and secondaryPath is null, which gives {primary -> uri}.
        return listOfNotNull(
            wallpaper.primaryPath?.let { WALLPAPER_PRIMARY to it },
            wallpaper.secondaryPath?.let { WALLPAPER_SECONDARY to it },
        ).mapNotNull { (screen, path) ->
            val uri = fileStore.resolveAssetUri(theme.id, path)
            if (uri != null) {
                screen to uri
            } else {
                Log.w(TAG, "wallpaper ${theme.id}/$path is missing")
                null
            }
        }.toMap()
    }

    /**
     * A screen other than the two known keys writes nothing. A null uri, as restored from a
     * snapshot, is passed to the setter as is, and failures are logged.
     */
    private fun applyWallpaperUri(screen: String, uri: String?) {
        runCatching {
            when (screen) {
                WALLPAPER_PRIMARY -> appSettings.setCustomWallpaperUri(uri)
                WALLPAPER_SECONDARY -> appSettings.setSecondaryCustomWallpaperUri(uri)
            }
        }.onFailure { Log.w(TAG, "failed to set $screen wallpaper", it) }
    }

    /**
     * Reads the live wallpaper URI for a screen key; unknown keys give null.
     */
    private fun currentWallpaperUri(screen: String): String? = when (screen) {
        WALLPAPER_PRIMARY -> appSettings.customWallpaperUri.value
        WALLPAPER_SECONDARY -> appSettings.secondaryCustomWallpaperUri.value
        else -> null
    }

    /**
     * Resolves and validates a theme's canvas documents. A document that is
     * missing or fails [ThemeCanvasStore.isUsable] is left out.
     */
    private suspend fun usableCanvasDocuments(theme: ParsedTheme): Map<SlideSurface, String> {
        // No canvas section means no surfaces. The result maps each kept surface to its raw JSON
        // text, which canvasStore later writes unchanged.
        val canvas = theme.canvas ?: return emptyMap()
        val documents = listOfNotNull(
            canvas.primaryPath?.let { SlideSurface.Primary to it },
            canvas.wallPath?.let { SlideSurface.Wall to it },
            canvas.wallGamePath?.let { SlideSurface.WallGame to it },
        ).mapNotNull { (surface, path) ->
            val json = fileStore.readTextFile(theme.id, path)
            // Each rejected document is logged and dropped on its own, so one bad surface does not
            // stop the others.
            when {
                json == null -> {
                    Log.w(TAG, "canvas ${theme.id}/$path is missing or unreadable")
                    null
                }
                !ThemeCanvasStore.isUsable(json) -> {
                    Log.w(TAG, "canvas ${theme.id}/$path rejected by this build")
                    null
                }
                else -> surface to json
            }
        }
        return documents.toMap()
    }

    /** The most recent undo snapshot, or null. */
    suspend fun pendingUndo(): ThemeSettingsUndoSnapshot? = undoStore.read()

    /**
     * Restores the most recent snapshot (slides, wallpapers, globals, font
     * back to the previous value) and clears it. Returns the snapshot that
     * was restored, or null when there was nothing to undo.
     */
    suspend fun undoLastApply(): ThemeSettingsUndoSnapshot? {
        val snapshot = undoStore.read() ?: return null
        // customFont uses the "uri" and "name" keys written by snapshotBeforeApply; it is empty
        // when the replaced font was not custom.
        val fontUri = snapshot.customFont["uri"]
        // The name falls back to the URI. The font is re-cached before use and becomes null when
        // caching fails.
        val font = fontUri?.let {
            AppFont.Custom(it, snapshot.customFont["name"] ?: it).takeIf { font -> fontCache.cache(font.uri) }
        }
        // If a previous custom font existed but could not be re-cached, the AppFont restores are
        // dropped so the current font stays.
        val writes =
            if (fontUri != null && font == null) {
                Log.w(TAG, "previous custom font could not be re-cached; keeping the current font")
                snapshot.global.filterNot { it.setting == GlobalSetting.AppFont }
            } else {
                snapshot.global
            }
        // Restore order is globals, then canvases, then wallpapers.
        applyValues(writes, font)
        // Surfaces are stored by enum name; a name that no longer matches a SlideSurface entry is
        // skipped.
        snapshot.canvas.forEach { (surface, json) ->
            val slot = SlideSurface.entries.firstOrNull { it.name == surface }
                ?: return@forEach
            if (!canvasStore.write(slot, json)) {
                Log.w(TAG, "failed to restore canvas for $slot")
            }
        }
        // A null URI recorded in the snapshot is written back as null.
        snapshot.wallpaper.forEach { (screen, uri) ->
            applyWallpaperUri(screen, uri)
        }
        // The store is cleared after all restore attempts, including ones that only logged
        // failures.
        undoStore.clear()
        return snapshot
    }

    private suspend fun snapshotBeforeApply(
        theme: ParsedTheme,
        plan: ThemeSettingsApplyPlan,
        canvasSurfaces: Set<SlideSurface>,
        wallpaperScreens: Set<String>,
    ): ThemeSettingsUndoSnapshot {
        // Records the pre-apply value of each planned global. A failed read is logged and a null
        // value is skipped; in both cases undo leaves that setting alone.
        val global = plan.globalWrites.mapNotNull { write ->
            runCatching { snapshot.currentGlobal(write.setting) }
                .onFailure { Log.w(TAG, "failed to read current ${write.setting} for undo", it) }
                .getOrNull()
                ?.let { GlobalWrite(setting = write.setting, value = it) }
        }
        // The current font is saved only if it is an AppFont.Custom and the plan writes AppFont,
        // so that undo can re-cache its file.
        val font = runCatching { appSettings.appFont.value as? AppFont.Custom }.getOrNull()
            ?.takeIf { plan.globalWrites.any { write -> write.setting == GlobalSetting.AppFont } }
        // Keyed by SlideSurface name, which undoLastApply maps back to an entry; surfaces whose
        // current JSON cannot be read are omitted.
        val canvas = canvasSurfaces.mapNotNull { surface ->
            runCatching { canvasStore.currentJson(surface) }
                .onFailure { Log.w(TAG, "could not read current canvas for $surface; undo will not touch it", it) }
                .map { surface.name to it }
                .getOrNull()
        }.toMap()

        // Every replaced screen gets an entry, which is null when the current URI is null or the
        // read fails, so undo clears a wallpaper that had none.
        val wallpaper = wallpaperScreens.associateWith {
            runCatching { currentWallpaperUri(it) }.getOrNull()
        }

        // The positional arguments are id, name, capture time in epoch milliseconds, globals,
        // canvases, wallpapers and then the font map, which is empty when no custom font was
        // saved.
        return ThemeSettingsUndoSnapshot(
            theme.id,
            theme.name,
            System.currentTimeMillis(),
            global,
            canvas,
            wallpaper,
            font?.let { mapOf("uri" to it.uri, "name" to it.fontName) }.orEmpty(),
        )
    }

    /**
     * Each write runs in its own runCatching, so a wrong value shape, an unknown enum name or a
     * setter exception loses only that setting.
     */
    private fun applyValues(writes: List<GlobalWrite>, font: AppFont.Custom?) {
        writes.forEach { write ->
            runCatching {
                // A Custom AppFont write is routed to the cached font file instead of apply. With
                // a null font, requireNotNull throws and the failure is logged.
                if (write.setting == GlobalSetting.AppFont && write.value.isCustom()) {
                    requireNotNull(font) { "Custom font write without a font file" }
                    appSettings.setAppFont(font)
                } else {
                    apply(write)
                }
            }.onFailure { Log.w(TAG, "failed to apply global ${write.setting}", it) }
        }
    }

    /**
     * Enum settings are parsed by name with valueOf, which throws on an unknown name. Number, flag
     * and list values come from the typed accessors below.
     */
    private fun apply(write: GlobalWrite) {
        when (write.setting) {
            GlobalSetting.PlatformBrowserViewMode -> appSettings.setPlatformBrowserViewMode(PlatformBrowserViewMode.valueOf(write.enumName()))
            GlobalSetting.PlatformGridColumns -> appSettings.setPlatformBrowserGridColumns(write.int())
            GlobalSetting.PlatformGridCardShape -> appSettings.setPlatformBrowserGridCardShape(PlatformGridCardShape.valueOf(write.enumName()))
            GlobalSetting.PlatformGridOrientation -> appSettings.setPlatformBrowserGridOrientation(PlatformGridOrientation.valueOf(write.enumName()))
            GlobalSetting.PlatformCardShowBackground -> appSettings.setPlatformCardShowBackground(write.bool())
            GlobalSetting.ShowPlatformBackground -> appSettings.setShowPlatformBackground(write.bool())
            GlobalSetting.PlatformCardForeground -> appSettings.setPlatformCardForeground(PlatformCardForeground.valueOf(write.enumName()))
            GlobalSetting.PlatformSlidesForeground -> appSettings.setPlatformSlidesForeground(PlatformCardForeground.valueOf(write.enumName()))
            GlobalSetting.ShowPlatformLastPlayed -> appSettings.setShowPlatformLastPlayed(write.bool())
            GlobalSetting.ShowPlatformGamePreview -> appSettings.setShowPlatformGamePreview(write.bool())
            GlobalSetting.ShowPlatformGameCount -> appSettings.setShowPlatformGameCount(write.bool())
            GlobalSetting.ShowPlatformRandomButton -> appSettings.setShowPlatformRandomButton(write.bool())
            GlobalSetting.GameViewMode -> appSettings.setGameViewMode(GameViewMode.valueOf(write.enumName()))
            GlobalSetting.ShowGameCounter -> appSettings.setShowGameCounter(write.bool())
            GlobalSetting.TitleOverflowMode -> appSettings.setTitleOverflowMode(TitleOverflowMode.valueOf(write.enumName()))
            GlobalSetting.GridDetailPaneMode -> appSettings.setGridDetailPaneMode(GridDetailPaneMode.valueOf(write.enumName()))
            GlobalSetting.ListCoverSide -> appSettings.setListCoverSide(ListCoverSide.valueOf(write.enumName()))
            GlobalSetting.ListNameDisplay -> appSettings.setListNameDisplay(ListNameDisplay.valueOf(write.enumName()))
            GlobalSetting.ListPaneWidth -> appSettings.setListPaneWidth(ListPaneWidth.valueOf(write.enumName()))
            GlobalSetting.ListShowCoverArt -> appSettings.setListShowCoverArt(write.bool())
            GlobalSetting.ListShowScreenshotVideo -> appSettings.setListShowScreenshotVideo(write.bool())
            GlobalSetting.ListShowLogo -> appSettings.setListShowLogo(write.bool())
            GlobalSetting.GridPaneShowCover -> appSettings.setGridPaneShowCover(write.bool())
            GlobalSetting.GridPaneShowScreenshotVideo -> appSettings.setGridPaneShowScreenshotVideo(write.bool())
            GlobalSetting.GridPaneShowLogo -> appSettings.setGridPaneShowLogo(write.bool())
            GlobalSetting.GridCardSize -> appSettings.setGridCardSize(write.float())
            // This branch is reached only for non-Custom font names, because applyValues
            // intercepts every Custom value before calling apply.
            GlobalSetting.AppFont -> appSettings.setAppFont(AppFont.valueOf(write.enumName()))
            GlobalSetting.AdaptChromeToBackground -> appSettings.setAdaptChromeToBackground(write.bool())
            GlobalSetting.AppTheme -> appSettings.setAppTheme(AppTheme.valueOf(write.enumName()))
            GlobalSetting.AccentStyle -> appSettings.setAccentStyle(AccentStyle.valueOf(write.enumName()))
            GlobalSetting.AppAccent -> appSettings.setAppAccent(AppAccent.valueOf(write.enumName()))
            GlobalSetting.BackgroundStyle -> appSettings.setBackgroundStyle(BackgroundStyle.valueOf(write.enumName()))
            GlobalSetting.SecondaryBackgroundUsesPrimary -> appSettings.setSecondaryBackgroundUsesPrimary(write.bool())
            GlobalSetting.SecondaryBackgroundStyle -> appSettings.setSecondaryBackgroundStyle(BackgroundStyle.valueOf(write.enumName()))
            GlobalSetting.BackgroundBlurEnabled -> appSettings.setBackgroundBlurEnabled(write.bool())
            GlobalSetting.BackgroundBlurRadiusDp -> appSettings.setBackgroundBlurRadiusDp(write.float())
            GlobalSetting.BackgroundDimmingEnabled -> appSettings.setBackgroundDimmingEnabled(write.bool())
            GlobalSetting.BackgroundDimmingAmount -> appSettings.setBackgroundDimmingAmount(write.float())
            GlobalSetting.EnablePlatformBrowser -> appSettings.setEnablePlatformBrowser(write.bool())
            GlobalSetting.PlatformGridAnimateActiveCard -> appSettings.setPlatformBrowserGridAnimateActiveCard(write.bool())
            GlobalSetting.PlatformGridShowCardOutline -> appSettings.setPlatformBrowserGridShowCardOutline(write.bool())
            GlobalSetting.CarouselVerticalAlignment -> appSettings.setCarouselVerticalAlignment(CarouselVerticalAlignment.valueOf(write.enumName()))
            GlobalSetting.CarouselHorizontalAlignment -> appSettings.setCarouselHorizontalAlignment(CarouselHorizontalAlignment.valueOf(write.enumName()))
            GlobalSetting.CarouselTitlePosition -> appSettings.setCarouselTitlePosition(CarouselTitlePosition.valueOf(write.enumName()))
            GlobalSetting.CarouselTitleAnchor -> appSettings.setCarouselTitleAnchor(CarouselTitleAnchor.valueOf(write.enumName()))
            GlobalSetting.CarouselHeightBudgetRatio -> appSettings.setCarouselHeightRatio(write.float())
            GlobalSetting.CarouselFocusScale -> appSettings.setCarouselFocusScale(write.float())
            GlobalSetting.CarouselReverseOrderWhenRightAligned -> appSettings.setReverseOrderWhenRightAligned(write.bool())
            GlobalSetting.CarouselNameDisplay -> appSettings.setCarouselNameDisplay(CarouselNameDisplay.valueOf(write.enumName()))
            GlobalSetting.CarouselTitleStyle -> appSettings.setCarouselTitleStyle(CarouselTitleStyle.valueOf(write.enumName()))
            // Metadata field lists arrive as comma-separated Text and are decoded into a set of
            // GameMetadataField.
            GlobalSetting.CarouselMetadataFields -> appSettings.setCarouselMetadataFields(write.metadataFields())
            GlobalSetting.CarouselShowCardOutline -> appSettings.setCarouselShowCardOutline(write.bool())
            GlobalSetting.CarouselAnimateActiveCard -> appSettings.setCarouselAnimateActiveCard(write.bool())
            GlobalSetting.CarouselBalancedLogo -> appSettings.setCarouselBalancedLogo(write.bool())
            GlobalSetting.CarouselMetadataFirst -> appSettings.setCarouselMetadataFirst(write.bool())
            GlobalSetting.CarouselShowAchievements -> appSettings.setCarouselShowAchievements(write.bool())
            GlobalSetting.CarouselTitleReadabilityShadingEnabled -> appSettings.setCarouselTitleReadabilityShadingEnabled(write.bool())
            GlobalSetting.CarouselTitleReadabilityShadingStrength -> appSettings.setCarouselTitleReadabilityShadingStrength(SlideScrimStrength.valueOf(write.enumName()))
            GlobalSetting.GridTitleDisplay -> appSettings.setGridTitleDisplay(GridTitleDisplay.valueOf(write.enumName()))
            GlobalSetting.GridMetadataFields -> appSettings.setGridMetadataFields(write.metadataFields())
            GlobalSetting.GridShowCardOutline -> appSettings.setGridShowCardOutline(write.bool())
            GlobalSetting.GridAnimateActiveCard -> appSettings.setGridAnimateActiveCard(write.bool())
            GlobalSetting.ListMetadataFields -> appSettings.setListMetadataFields(write.metadataFields())
            GlobalSetting.ListShowCardOutline -> appSettings.setListShowCardOutline(write.bool())
            GlobalSetting.ListAnimateActiveCard -> appSettings.setListAnimateActiveCard(write.bool())
            GlobalSetting.ListTitleReadabilityShadingEnabled -> appSettings.setListTitleReadabilityShadingEnabled(write.bool())
            GlobalSetting.ListTitleReadabilityShadingStrength -> appSettings.setListTitleReadabilityShadingStrength(SlideScrimStrength.valueOf(write.enumName()))
            GlobalSetting.PlatformGridAnimateAllBackgrounds -> appSettings.setPlatformBrowserGridAnimateAllBackgrounds(write.bool())
            GlobalSetting.RetroCrtBarrel -> appSettings.setRetroCrtBarrel(write.float())
            GlobalSetting.PlatformBackgroundFallback -> appSettings.setPlatformBackgroundFallback(PlatformBackgroundFallback.valueOf(write.enumName()))
            // Target lists become sets, while the media priority lists below are passed on as
            // ordered lists.
            GlobalSetting.BackgroundBlurTargets -> appSettings.setBackgroundBlurTargets(write.ids().toSet())
            GlobalSetting.BackgroundDimmingTargets -> appSettings.setBackgroundDimmingTargets(write.ids().toSet())
            GlobalSetting.UseScreenshotAsBackground -> appSettings.setUseScreenshotAsBackground(write.bool())
            GlobalSetting.UseFanartAsBackground -> appSettings.setUseFanartAsBackground(write.bool())
            GlobalSetting.UseVideoAsBackground -> appSettings.setUseVideoAsBackground(write.bool())
            GlobalSetting.BackgroundMediaPriority -> appSettings.setBackgroundMediaPriority(write.ids())
            GlobalSetting.SecondaryUseScreenshotAsBackground -> appSettings.setSecondaryUseScreenshotAsBackground(write.bool())
            GlobalSetting.SecondaryUseFanartAsBackground -> appSettings.setSecondaryUseFanartAsBackground(write.bool())
            GlobalSetting.SecondaryUseVideoAsBackground -> appSettings.setSecondaryUseVideoAsBackground(write.bool())
            GlobalSetting.SecondaryBackgroundMediaPriority -> appSettings.setSecondaryBackgroundMediaPriority(write.ids())
        }
    }

    /* A value whose shape doesn't match the target type throws. */
    private fun GlobalWrite.enumName(): String = value.asEnumName(setting)

    /**
     * bool, int and float delegate to the as* helpers and pass the setting along, so an error
     * message names it.
     */
    private fun GlobalWrite.bool(): Boolean = value.asBool(setting)

    private fun GlobalWrite.int(): Int = value.asInt(setting)

    private fun GlobalWrite.float(): Float = value.asFloat(setting)

    /** Comma-separated id list; empty entries are skipped. */
    private fun GlobalWrite.ids(): List<String> =
        (value as? PlannedValue.Text)?.value?.split(',')?.filter(String::isNotEmpty)
            ?: error("Planner produced ${value::class.simpleName} for $setting; expected Text")

    /**
     * Example: Text "a,,b,a" splits to [a, b, a] with the empty entry dropped, then becomes the
     * set {a, b} before decoding.
     */
    private fun GlobalWrite.metadataFields(): Set<GameMetadataField> =
        decodeGameMetadataFieldNames(ids().toSet())

    /**
     * error throws an IllegalStateException that names the actual variant and the setting;
     * applyValues catches it and logs the write as failed.
     */
    private fun PlannedValue.asEnumName(setting: Any): String =
        (this as? PlannedValue.EnumName)?.name
            ?: error("Planner produced ${this::class.simpleName} for $setting; expected EnumName")

    private fun PlannedValue.asBool(setting: Any): Boolean =
        (this as? PlannedValue.Bool)?.value
            ?: error("Planner produced ${this::class.simpleName} for $setting; expected Bool")

    private fun PlannedValue.asInt(setting: Any): Int =
        (this as? PlannedValue.IntValue)?.value
            ?: error("Planner produced ${this::class.simpleName} for $setting; expected IntValue")

    private fun PlannedValue.asFloat(setting: Any): Float =
        (this as? PlannedValue.FloatValue)?.value
            ?: error("Planner produced ${this::class.simpleName} for $setting; expected FloatValue")

    /**
     * The wallpaper keys are public and are also persisted as the screen keys of undo snapshots.
     */
    companion object {
        private const val TAG = "ApplyThemeSettings"
        // Changing these strings would leave the screens in older snapshots unmatched, and
        // applyWallpaperUri would write nothing for them.
        const val WALLPAPER_PRIMARY: String = "primary"
        const val WALLPAPER_SECONDARY: String = "secondary"
    }
}
