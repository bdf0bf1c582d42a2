package com.obnelia.launcher.domain.theme

/** Pure planning: decides the pack layout and assembles the manifest from an export input. */
object ThemePackExportPlanner {

    /** Build the full plan. [extensionOf] maps a source asset's URI to a file extension. */
    fun plan(
        input: ThemePackExportInput,
        extensionOf: (sourceUri: String) -> String = { uri -> extensionFromUri(uri) },
    ): ThemePackExportPlan {
        // The first path planned for a source URI wins, because every step uses putIfAbsent. The
        // planning order (appearance, overlays, wallpaper, font) therefore decides which archive
        // path a shared source ends up under, and later references reuse that path.
        val assets = LinkedHashMap<String, PlannedAsset>() // dedup by source uri, insertion-ordered
        val warnings = mutableListOf<String>()

        // --- Appearance: one copy when every included platform shares the art, per-platform files
        //     when it differs. Skipped wholesale when the component type wasn't included. ---
        val planned = ThemeComponentType.APPEARANCE_TYPES
            .filter { it in input.includeTypes }
            .associateWith { planComponent(it, input.platforms, assets, extensionOf) }
            .mapNotNull { (type, comp) -> comp?.let { type to it } }
            .toMap()
        val overlays = if (ThemeComponentType.OVERLAYS in input.includeTypes) {
            planOverlays(input.platforms, assets, extensionOf)
        } else {
            emptyMap()
        }
        val wallpaper = planWallpaper(input.wallpaper, assets, extensionOf)
        val font = input.font?.let { f ->
            // Reuse the path already planned for the same source, otherwise place the font at
            // font/custom.<ext>.
            val path = assets[f.uri]?.relativePath ?: "$FONT_FOLDER/$FONT_LEAF.${extensionOf(f.uri)}"
            assets.putIfAbsent(f.uri, PlannedAsset(path, f.uri))
            PlannedFont(path = path, name = f.name)
        }

        // --- What does the pack actually contain? ---
        val contains = buildList {
            // Sorted by enum name so the manifest order doesn't depend on APPEARANCE_TYPES order.
            // Overlays always come last.
            addAll(planned.keys.sortedBy { it.name })
            if (overlays.isNotEmpty()) add(ThemeComponentType.OVERLAYS)
        }

        // A pack that carries canvas options isn't reported as empty.
        val hasCanvas = input.canvas != null && !input.canvas.isEmpty()
        // Only canvas options can keep a pack with no art from being reported empty. A wallpaper
        // or font alone still triggers the warning.
        if (contains.isEmpty() && !hasCanvas) {
            warnings.add(
                if (input.includeTypes.isEmpty()) {
                    "No art components were included — the pack has no art in it."
                } else {
                    "Nothing is themed yet — the exported pack has no art in it."
                }
            )
        }

        // --- Sources: only the packs that actually contributed, one entry each. ---
        val usedPackIds = collectSourcePackIds(input.platforms, input.includeTypes)
        // These ids are still listed in `sources`, but buildCredits skips them because it has no
        // details to credit.
        val unresolved = usedPackIds.filterNot { it in input.sourcePacks }
        if (unresolved.isNotEmpty()) {
            warnings.add(
                "Couldn't read details for ${unresolved.size} source pack(s): " +
                    "${unresolved.sorted().joinToString()}. Check the credits before publishing."
            )
        }

        val draft = ThemePackManifestDraft(
            schemaVersion = SCHEMA_VERSION,
            id = input.id,
            name = input.name,
            author = input.author,
            description = input.description,
            version = input.version,
            contains = contains,
            components = planned,
            overlays = overlays,
            credits = buildCredits(usedPackIds, input.sourcePacks),
            derivedFrom = usedPackIds.sorted(),
            settingsPreset = input.settingsPreset,
            // Each present canvas option maps to its own archive path; an empty canvas is left out.
            canvas = input.canvas
                ?.takeUnless { it.isEmpty() }
                ?.let { canvas ->
                    PlannedCanvas(
                        primaryPath = CANVAS_PRIMARY_PATH.takeIf { canvas.primaryJson != null },
                        wallPath = CANVAS_WALL_PATH.takeIf { canvas.wallJson != null },
                        wallGamePath = CANVAS_WALL_GAME_PATH.takeIf { canvas.wallGameJson != null },
                    )
                },
            wallpaper = wallpaper,
            font = font,
        )

        return ThemePackExportPlan(
            manifest = draft,
            assets = assets.values.toList(),
            textFiles = buildMap {
                // Keys here are the same constants used in the manifest's canvas paths, so each
                // present option has a matching file.
                input.canvas?.primaryJson?.let { put(CANVAS_PRIMARY_PATH, it) }
                input.canvas?.wallJson?.let { put(CANVAS_WALL_PATH, it) }
                input.canvas?.wallGameJson?.let { put(CANVAS_WALL_GAME_PATH, it) }
            },
            warnings = warnings,
        )
    }

    // --- Appearance ---

    private fun planComponent(
        type: ThemeComponentType,
        platforms: List<ExportPlatform>,
        assets: MutableMap<String, PlannedAsset>,
        extensionOf: (String) -> String,
    ): PlannedComponent? {
        val folder = FOLDERS.getValue(type)
        val resolved = platforms.mapNotNull { p -> assetFor(p.appearance, type).uri?.let { p to it } }
        // Null drops this type from the components map, so a type that no included platform has
        // art for never appears in the manifest.
        if (resolved.isEmpty()) return null

        val distinctUris = resolved.map { it.second }.distinct()
        // One shared source art for a multi-platform pack folds to a single folder-level default; a
        // single-platform pack keeps its file per-platform.
        return if (distinctUris.size == 1 && resolved.size > 1) {
            val uri = distinctUris.single()
            val path = "$folder/$GLOBAL_LEAF.${extensionOf(uri)}"
            assets.putIfAbsent(uri, PlannedAsset(path, uri))
            // Read back from the map rather than using the path just built, because an earlier
            // appearance type may already have claimed this URI under its own folder.
            PlannedComponent(globalPath = assets.getValue(uri).relativePath, platformPaths = emptyMap())
        } else {
            val perPlatform = LinkedHashMap<String, String>()
            for ((platform, uri) in resolved) {
                // Two platforms with the same source share the first platform's file, e.g. both
                // pointing at "backgrounds/snes.png", so the image is copied once.
                val path = assets[uri]?.relativePath ?: "$folder/${platform.internalName}.${extensionOf(uri)}"
                assets.putIfAbsent(uri, PlannedAsset(path, uri))
                perPlatform[platform.internalName] = path
            }
            PlannedComponent(globalPath = null, platformPaths = perPlatform)
        }
    }

    // --- Wallpaper ---

    /**
     * Files for the wall wallpaper. Each image defaults to `wallpaper/primary.<ext>` /
     * `wallpaper/secondary.<ext>`; a source already planned elsewhere keeps its existing path.
     */
    private fun planWallpaper(
        wallpaper: ExportWallpaper?,
        assets: MutableMap<String, PlannedAsset>,
        extensionOf: (String) -> String,
    ): PlannedWallpaper? {
        if (wallpaper == null || wallpaper.isEmpty) return null

        fun place(uri: String?, name: String): String? {
            if (uri == null) return null
            val path = assets[uri]?.relativePath ?: "$WALLPAPER_FOLDER/$name.${extensionOf(uri)}"
            assets.putIfAbsent(uri, PlannedAsset(path, uri))
            // This may be a path from an earlier step, so the wallpaper can point into
            // "backgrounds/" or "overlays/".
            return assets.getValue(uri).relativePath
        }
        return PlannedWallpaper(
            primaryPath = place(wallpaper.primaryUri, WALLPAPER_PRIMARY_LEAF),
            secondaryPath = place(wallpaper.secondaryUri, WALLPAPER_SECONDARY_LEAF),
        )
    }

    // --- Overlays ---

    private fun planOverlays(
        platforms: List<ExportPlatform>,
        assets: MutableMap<String, PlannedAsset>,
        extensionOf: (String) -> String,
    ): Map<String, PlannedOverlay> {
        val overlays = LinkedHashMap<String, PlannedOverlay>()
        for (platform in platforms) {
            val overlay = platform.appearance.overlay
            val imageUri = overlay.imageUri?.takeIf { it.isNotBlank() } ?: continue

            val imagePath = assets[imageUri]?.relativePath
                ?: "overlays/${platform.internalName}.${extensionOf(imageUri)}"
            assets.putIfAbsent(imageUri, PlannedAsset(imagePath, imageUri))

            var maskPath: String? = null
            val maskUri = overlay.maskUri?.takeIf { it.isNotBlank() }
            if (maskUri != null) {
                val path = assets[maskUri]?.relativePath
                    ?: "overlays/${platform.internalName}-mask.${extensionOf(maskUri)}"
                assets.putIfAbsent(maskUri, PlannedAsset(path, maskUri))
                maskPath = assets.getValue(maskUri).relativePath
            }

            // The image path is read back from the map because the URI may already have been
            // planned elsewhere, for example as a background.
            overlays[platform.internalName] = PlannedOverlay(
                imagePath = assets.getValue(imageUri).relativePath,
                maskPath = maskPath,
                config = overlay.config,
            )
        }
        // No platform declared an overlay image → no overlay block.
        return overlays
    }

    // --- Sources & credits ---

    /**
     * Distinct theme pack ids behind the included art, in first-seen order. Used for the manifest's
     * `sources` list and its credits.
     */
    fun collectSourcePackIds(
        platforms: List<ExportPlatform>,
        includeTypes: Set<ThemeComponentType> = ThemeComponentType.entries.toSet(),
    ): List<String> =
        platforms.flatMap { contributingPackIds(it.appearance, includeTypes) }.distinct()

    /**
     * Distinct source URIs of the included art across all platforms. Assets without a URI are
     * skipped.
     */
    fun assetUris(
        platforms: List<ExportPlatform>,
        includeTypes: Set<ThemeComponentType> = ThemeComponentType.entries.toSet(),
    ): List<String> =
        platforms.flatMap { p ->
            val app = p.appearance
            buildList {
                ThemeComponentType.APPEARANCE_TYPES.filter { it in includeTypes }.forEach { type ->
                    assetFor(app, type).uri?.let { add(it) }
                }
                if (ThemeComponentType.OVERLAYS in includeTypes) {
                    app.overlay.imageUri?.let { add(it) }
                    app.overlay.maskUri?.let { add(it) }
                }
            }
        }.distinct()

    private fun contributingPackIds(
        appearance: EffectivePlatformAppearance,
        includeTypes: Set<ThemeComponentType>,
    ): List<String> =
        (
            ThemeComponentType.APPEARANCE_TYPES
                .filter { it in includeTypes }
                .map { assetFor(appearance, it) }
                .filter { it.uri != null }
                .map { it.source } +
                // The overlay's source counts only when it has an image and overlays are included.
                listOfNotNull(appearance.overlay.source
                    .takeIf { appearance.overlay.imageUri != null && ThemeComponentType.OVERLAYS in includeTypes })
            )
            .filterIsInstance<AppearanceSource.Theme>()
            .map { it.themeId }

    private fun buildCredits(
        sourcePackIds: List<String>,
        sourcePacks: Map<String, ExportSourcePack>,
    ): List<ThemeCredit> {
        // Equal credits coming from several packs, or repeated in a pack's own list, are kept once
        // in first-seen order.
        val credits = LinkedHashSet<ThemeCredit>() // de-duplicated, insertion-ordered
        for (packId in sourcePackIds) {
            val pack = sourcePacks[packId] ?: continue
            credits.add(
                ThemeCredit(
                    pack.name?.takeIf { it.isNotBlank() } ?: packId,
                    pack.author?.takeIf { it.isNotBlank() } ?: packId,
                    pack.authorWebsite?.takeIf { it.isNotBlank() },
                ),
            )
            // The pack's own credit entries are kept only when they name an asset or an author.
            pack.credits
                .filter { it.asset != null || it.author != null }
                .forEach { credits.add(it) }
        }
        return credits.toList()
    }

    // --- Helpers ---

    private fun assetFor(
        appearance: EffectivePlatformAppearance,
        type: ThemeComponentType,
    ): ResolvedAsset = when (type) {
        ThemeComponentType.BACKGROUNDS -> appearance.background
        ThemeComponentType.LOGOS -> appearance.logo
        ThemeComponentType.ICONS -> appearance.icon
        ThemeComponentType.OVERLAYS -> ResolvedAsset.NONE // overlays are planned separately
    }

    /** Best-effort extension from a URI/filename: the bit after the last `.` in the last path segment. */
    fun extensionFromUri(uri: String): String {
        val name = uri.substringBefore('?').substringAfterLast('/').substringAfterLast("%2F")
        val ext = name.substringAfterLast('.', missingDelimiterValue = "")
        // An extension must be 1–5 letters or digits. "a.backup" (6 chars), "a.tar-gz" or a name
        // with no dot all fall back to "png".
        return ext.takeIf { it.isNotEmpty() && it.length <= 5 && it.all(Char::isLetterOrDigit) }
            ?.lowercase()
            ?: "png"
    }

    const val SCHEMA_VERSION = 1
    const val MANIFEST_NAME = "theme.json"
    const val CANVAS_PRIMARY_PATH = "canvas/primary.json"
    const val CANVAS_WALL_PATH = "canvas/wall.json"
    const val CANVAS_WALL_GAME_PATH = "canvas/wall-game.json"
    const val WALLPAPER_FOLDER = "wallpaper"
    const val WALLPAPER_PRIMARY_LEAF = "primary"
    const val WALLPAPER_SECONDARY_LEAF = "secondary"
    const val FONT_FOLDER = "font"
    const val FONT_LEAF = "custom"
    private const val GLOBAL_LEAF = "_global"

    private val FOLDERS = mapOf(
        ThemeComponentType.BACKGROUNDS to "backgrounds",
        ThemeComponentType.LOGOS to "logos",
        ThemeComponentType.ICONS to "icons",
    )

    const val PRESET_SCHEMA_VERSION = 1
}
