/*
 * Builds a theme pack from the launcher's current state and writes it as a folder of files under
 * the request's id. It resolves each platform's effective appearance, picks the settings groups,
 * font, wallpapers and custom layouts the request includes, and finds each asset's file extension.
 * It then hands all of that to ThemePackExportPlanner. The planner's assets, text files and
 * manifest become lazily opened ExportFile entries that ThemeFileStore writes while reporting
 * progress. The version number and source-pack credits both come from parsing stored manifests
 * with the one shared manifestParser.
 */
package com.obnelia.launcher.domain.usecase

import android.util.Log
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ExportAssetReader
import com.obnelia.launcher.data.themes.ExportFile
import com.obnelia.launcher.data.themes.ThemeCanvasStore
import com.obnelia.launcher.data.themes.ThemeFileStore
import com.obnelia.launcher.data.themes.ThemePackManifestWriter
import com.obnelia.launcher.data.themes.ThemePackageParseResult
import com.obnelia.launcher.data.themes.ThemePackageParser
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.data.themes.ThemeSettingsSnapshot
import com.obnelia.launcher.domain.theme.ExportCanvas
import com.obnelia.launcher.domain.theme.ExportPlatform
import com.obnelia.launcher.domain.theme.ExportSourcePack
import com.obnelia.launcher.domain.theme.ExportWallpaper
import com.obnelia.launcher.domain.theme.SettingsGroup
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.ThemePackExportInput
import com.obnelia.launcher.domain.theme.ThemePackExportPlanner
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import java.util.concurrent.CancellationException
import javax.inject.Inject

class ExportThemePackUseCase @Inject constructor(
    private val platformRepository: PlatformRepository,
    private val themeRepository: ThemeRepository,
    private val themeFileStore: ThemeFileStore,
    private val settingsSnapshot: ThemeSettingsSnapshot,
    private val assetReader: ExportAssetReader,
    private val canvasStore: ThemeCanvasStore
) {
    /**
     * The id names the export folder and keys the version lookup. The defaults include every
     * component type and every section, so a bare request exports everything.
     */
    data class ExportRequest(
        val id: String,
        val name: String,
        val author: String,
        val description: String?,
        /** What to include. Unchecked sections are simply left out. */
        val includeTypes: Set<ThemeComponentType> = ThemeComponentType.entries.toSet(),
        val includeAppearance: Boolean = true,
        val includeGameViews: Boolean = true,
        val includePlatformBrowser: Boolean = true,
        val includeCustomLayouts: Boolean = true
    )

    /**
     * PREPARING is always reported before any store is read. Every non-cancellation exception
     * becomes a logged Failure instead of escaping to the caller.
     */
    suspend operator fun invoke(
        request: ExportRequest,
        onProgress: (ExportProgress) -> Unit = {}
    ): ExportThemePackResult = try {
        onProgress(ExportProgress.PREPARING)
        export(request, onProgress)
    } catch (e: CancellationException) {
        // Rethrown so coroutine cancellation keeps propagating instead of being reported as a
        // failed export.
        throw e
    } catch (e: Exception) {
        Log.e(TAG, "Theme export failed", e)
        // An exception with no message still yields a readable reason, for example
        // "IllegalStateException".
        ExportThemePackResult.Failure(e.message ?: e.javaClass.simpleName)
    }

    /**
     * Version of the pack last exported under this id, or null if there is none or it can't be parsed.
     */
    suspend fun existingExportVersion(id: String): Int? {
        val text = themeFileStore.readExportedManifestText(id) ?: return null
        // A parse that isn't Success gives null, the same as no previous export.
        return (manifestParser.parse(text) as? ThemePackageParseResult.Success)?.theme?.version
    }

    private suspend fun export(
        request: ExportRequest,
        onProgress: (ExportProgress) -> Unit
    ): ExportThemePackResult {
        val platforms = platformRepository.getAllPlatformsList()
        // With no platforms, the export fails before anything is read or written.
        if (platforms.isEmpty()) {
            return ExportThemePackResult.Failure("No platforms to export")
        }

        // Effective appearances, so the pack carries the fully resolved look.
        val effectiveAppearances = themeRepository.effectiveAppearances(platforms)
        // Platforms are looked up by id but exported by internalName. Any platform with no
        // resolved appearance is dropped.
        val exportPlatforms = platforms.mapNotNull { platform ->
            effectiveAppearances[platform.id]?.let { ExportPlatform(platform.internalName, it) }
        }

        // Settings ride as a global preset.
        val groups = buildSet {
            if (request.includeAppearance) add(SettingsGroup.APPEARANCE)
            if (request.includeGameViews) add(SettingsGroup.GAME_VIEWS)
            if (request.includePlatformBrowser) add(SettingsGroup.PLATFORM_BROWSER)
        }
        // With all three flags off, no preset is taken, so presetGroups is null and no
        // dropped-settings note can appear.
        val snapshot = groups.takeIf { it.isNotEmpty() }?.let { settingsSnapshot.globalPreset(it) }

        // Font rides only with Appearance.
        val fontSource = if (request.includeAppearance) settingsSnapshot.fontSource() else null

        // Versions count up from the last export, so a previous version 3 gives 4. A missing or
        // unparseable manifest gives 1.
        val version = (existingExportVersion(request.id) ?: 0) + 1
        val wallpaperUris = if (request.includeAppearance) {
            settingsSnapshot.wallpaperUris()
        } else {
            // Without Appearance, the wallpaper URIs in settings are never read.
            ExportWallpaper()
        }

        // Look up each asset's extension first so the planner can name the files.
        val assetUris = ThemePackExportPlanner.assetUris(exportPlatforms, request.includeTypes) +
            wallpaperUris.uris + listOfNotNull(fontSource?.uri)
        // Each asset URI is looked up once, and duplicate URIs collapse into one map key. The
        // planner's callback below falls back to extensionFromUri for any URI with no entry or a
        // null entry.
        val extensions = assetUris.associateWith { assetReader.extensionFor(it) }

        val sourcePacks = loadSourcePacks(exportPlatforms, request.includeTypes)
        val presetGroups = snapshot?.preset

        // Custom layouts ride as their most recent stored form.
        val customCanvas = if (request.includeCustomLayouts) {
            // The three surfaces are read in the order the ExportCanvas constructor takes them,
            // positionally.
            ExportCanvas(
                canvasStore.currentJson(SlideSurface.Primary),
                canvasStore.currentJson(SlideSurface.Wall),
                canvasStore.currentJson(SlideSurface.WallGame)
            )
        } else {
            null
        }

        // The arguments are positional, so their order must match ThemePackExportInput's
        // parameters.
        val plan = ThemePackExportPlanner.plan(
            ThemePackExportInput(
                request.id,
                request.name,
                request.author,
                request.description,
                version,
                exportPlatforms,
                sourcePacks,
                presetGroups,
                customCanvas,
                wallpaperUris,
                fontSource,
                request.includeTypes
            )
        ) { uri -> extensions[uri] ?: ThemePackExportPlanner.extensionFromUri(uri) }

        // One list — planned assets plus the text files and the manifest; a later entry replaces
        // an earlier one with the same path.
        val files = buildList {
            // Each ExportFile holds a lambda, so no asset stream is opened until the store calls
            // it while writing.
            plan.assets.forEach { asset ->
                add(ExportFile(asset.relativePath) { assetReader.open(asset.sourceUri) })
            }
            plan.textFiles.forEach { (path, json) ->
                add(ExportFile(path) { json.byteInputStream(Charsets.UTF_8) })
            }
            // The manifest is added last, so associateBy keeps it over any planned entry that also
            // targets theme.json. Among duplicate paths, the last entry wins.
            add(ExportFile("theme.json") {
                ThemePackManifestWriter.write(plan.manifest).byteInputStream(Charsets.UTF_8)
            })
        }.associateBy { it.relativePath }.values.toList()

        // Progress arrives as written and total counts. The store's Result is folded into Success
        // or Failure. The Success count is writtenCount minus one.
        return themeFileStore.writeExportedPack(request.id, files) { written, total ->
            onProgress(ExportProgress(written, total))
        }.fold(
            onSuccess = { written ->
                // Warnings come from the planner; note the files we *couldn't* read.
                val readFailures = written.skippedPaths.map {
                    "Couldn't read the image for $it — add it to the folder by hand."
                }
                val warnings = plan.warnings + readFailures
                val notes = snapshot?.dropped?.takeIf { it.isNotEmpty() }?.let {
                    // Warnings are ordered as the planner's, then one per skipped path, then at
                    // most one line listing the dropped settings.
                    listOf("These settings can't travel in a pack and were left out: ${it.joinToString()}.")
                }.orEmpty()
                ExportThemePackResult.Success(
                    request.id,
                    written.folderUri,
                    version,
                    written.writtenCount - 1,
                    written.totalBytes,
                    plan.manifest.derivedFrom,
                    warnings + notes
                )
            },
            onFailure = { ExportThemePackResult.Failure(it.message ?: "Could not write the export") }
        )
    }

    /** The packs the export derives from, as attributions — so the file carries its credits. */
    private suspend fun loadSourcePacks(
        platforms: List<ExportPlatform>,
        includeTypes: Set<ThemeComponentType>
    ): Map<String, ExportSourcePack> {
        // Only ids with a readable, parseable manifest produce an attribution; the rest are left
        // out without error. A repeated id keeps its last entry.
        val ids = ThemePackExportPlanner.collectSourcePackIds(platforms, includeTypes)
        return ids.mapNotNull { id ->
            val text = themeFileStore.readManifestText(id) ?: return@mapNotNull null
            val pack = (manifestParser.parse(text) as? ThemePackageParseResult.Success)?.theme
                ?: return@mapNotNull null
            id to ExportSourcePack(id, pack.name, pack.author, pack.authorWebsite, pack.credits)
        }.toMap()
    }

    companion object {
        private const val TAG = "ExportThemePack"

        /** ASCII, no traversal, safe as a folder name. */
        fun slugify(name: String): String {
            // Every character outside a-z and 0-9, including non-ASCII letters, becomes a dash.
            // Dash runs are then squeezed. For example, "  My Theme!! v2 " becomes "my-theme---v2"
            // and then "my-theme-v2". Cutting to the length limit can leave a trailing dash, which
            // the final trim removes.
            val slug = name.trim().lowercase()
                .map { if (it in 'a'..'z' || it in '0'..'9') it else '-' }
                .joinToString("")
                .split('-').filter { it.isNotEmpty() }.joinToString("-")
                .take(MAX_ID_LENGTH)
                .trim('-')
            // A name with no ASCII letters or digits, such as "!!!", reduces to an empty slug and
            // gets the fallback id.
            return slug.ifEmpty { FALLBACK_ID }
        }

        const val FALLBACK_ID = "my-theme"
        /**
         * The limit applies before the edge dashes are trimmed, so a slug can end up shorter than
         * 48 characters.
         */
        private const val MAX_ID_LENGTH = 48
    }

    /**
     * Shared by existingExportVersion and loadSourcePacks, so both read manifests the same way.
     */
    private val manifestParser = ThemePackageParser()
}
