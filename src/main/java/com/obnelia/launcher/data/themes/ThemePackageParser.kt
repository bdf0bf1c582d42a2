package com.obnelia.launcher.data.themes

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.domain.theme.ParsedCanvas
import com.obnelia.launcher.domain.theme.ParsedFont
import com.obnelia.launcher.domain.theme.ParsedOverlayComponent
import com.obnelia.launcher.domain.theme.ParsedOverlayEntry
import com.obnelia.launcher.domain.theme.ParsedSettingsPreset
import com.obnelia.launcher.domain.theme.ParsedTheme
import com.obnelia.launcher.domain.theme.ParsedWallpaper
import com.obnelia.launcher.domain.theme.PresetRawValue
import com.obnelia.launcher.domain.theme.ThemeComponent
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.ThemeCredit

/**
 * Parser for `theme.json`.
 *
 * Tolerant of unknown keys and missing optional sections; strict on the core identity fields
 * (`schemaVersion`, `id`, `name`, `version`).
 *
 * @param gson parser to use, defaults to a plain [Gson]
 * @param supportedSchemaVersion highest `schemaVersion` this build understands
 */
class ThemePackageParser(
    private val gson: Gson = Gson(),
    private val supportedSchemaVersion: Int = SUPPORTED_SCHEMA_VERSION
) {

    fun parse(json: String): ThemePackageParseResult {
        val dto = try {
            // Only the JsonElement fields tolerate a wrong shape. A typed field with the wrong
            // JSON type, such as a string where `backgrounds` expects an object or `version` given
            // as 1.5, makes Gson throw JsonSyntaxException, which rejects the whole manifest.
            gson.fromJson(json, ThemeManifestDto::class.java)
        } catch (e: JsonSyntaxException) {
            // The Gson message is passed through, so the error can quote parser detail.
            return ThemePackageParseResult.Invalid("Malformed theme.json: ${e.message}")
        } ?: return ThemePackageParseResult.Invalid("Empty theme.json")

        // schemaVersion is mandatory and must be a sane positive integer.
        val schema = dto.schemaVersion
            ?: return ThemePackageParseResult.Invalid("Missing schemaVersion")
        // Schema is checked before the identity fields, so a newer schema is reported as
        // IncompatibleSchema even when its other fields would be invalid here.
        if (schema <= 0) {
            return ThemePackageParseResult.Invalid("schemaVersion must be >= 1, was $schema")
        }
        if (schema > supportedSchemaVersion) {
            return ThemePackageParseResult.IncompatibleSchema(schema, supportedSchemaVersion)
        }

        // Blank ids are rejected, but a non-blank id is kept exactly as given, untrimmed.
        val id = dto.id?.takeIf { it.isNotBlank() }
            ?: return ThemePackageParseResult.Invalid("Missing id")
        val name = dto.name?.takeIf { it.isNotBlank() }
            ?: return ThemePackageParseResult.Invalid("Missing name")
        val version = dto.version
            ?: return ThemePackageParseResult.Invalid("Missing version")
        if (version <= 0) {
            return ThemePackageParseResult.Invalid("version must be >= 1, was $version")
        }

        // Null and unknown names are dropped. Repeats collapse in the set.
        val declared = dto.contains
            .orEmpty()
            .mapNotNull { it?.let { raw -> componentTypeOrNull(raw) } }
            .toSet()

        // A component is honored only when it is both declared in `contains` and has at least one
        // non-blank entry (a global asset or a platform override).
        val backgrounds = dto.backgrounds
            ?.toComponent()
            ?.takeIf { ThemeComponentType.BACKGROUNDS in declared && it.hasEntries() }
        val logos = dto.logos
            ?.toComponent()
            ?.takeIf { ThemeComponentType.LOGOS in declared && it.hasEntries() }
        val icons = dto.icons
            ?.toComponent()
            ?.takeIf { ThemeComponentType.ICONS in declared && it.hasEntries() }
        val overlays = parseOverlays(dto.overlays, declared)

        // Derived from the components that survived parsing, not from `contains`. A declared type
        // with no assets is left out.
        val supported = buildSet {
            if (backgrounds != null) add(ThemeComponentType.BACKGROUNDS)
            if (logos != null) add(ThemeComponentType.LOGOS)
            if (icons != null) add(ThemeComponentType.ICONS)
            if (overlays != null) add(ThemeComponentType.OVERLAYS)
        }
        val canvas = parseCanvas(dto.canvas)
        // Canvas is outside `contains` and alone makes a theme valid. Wallpaper, font and preset
        // alone do not.
        if (supported.isEmpty() && canvas == null) {
            return ThemePackageParseResult.Invalid("No supported component types with assets")
        }

        return ThemePackageParseResult.Success(
            ParsedTheme(
                id = id,
                name = name,
                author = dto.author.orEmpty(),
                version = version,
                schemaVersion = schema,
                minAppVersion = dto.minAppVersion?.takeIf { it.isNotBlank() },
                contains = supported,
                backgrounds = backgrounds,
                logos = logos,
                icons = icons,
                description = dto.description?.takeIf { it.isNotBlank() },
                settingsPreset = parseSettingsPreset(dto.settingsPreset),
                overlays = overlays,
                authorWebsite = dto.authorWebsite.asOptionalString(),
                donationUrl = dto.donationUrl.asOptionalString(),
                credits = parseCredits(dto.credits),
                license = dto.license.asOptionalString(),
                derivedFrom = parseDerivedFrom(dto.derivedFrom),
                canvas = canvas,
                wallpaper = parseWallpaper(dto.wallpaper),
                font = parseFont(dto.font)
            )
        )
    }

    /** Parses the `canvas` block. Returns null unless at least one asset resolves. */
    private fun parseCanvas(element: JsonElement?): ParsedCanvas? {
        val obj = (element as? JsonObject) ?: return null
        val canvas = ParsedCanvas(
            primaryPath = relativePath(obj, "primary"),
            wallPath = relativePath(obj, "wall"),
            wallGamePath = relativePath(obj, "wallGame")
        )
        return if (canvas.isEmpty) null else canvas
    }

    /** Reads the `wallpaper` block: a `primary` and/or a `secondary` asset path. */
    private fun parseWallpaper(element: JsonElement?): ParsedWallpaper? {
        val obj = (element as? JsonObject) ?: return null
        val wallpaper = ParsedWallpaper(
            primaryPath = relativePath(obj, "primary"),
            secondaryPath = relativePath(obj, "secondary")
        )
        return if (wallpaper.isEmpty) null else wallpaper
    }

    /**
     * Reads the `font` block: a mandatory theme-relative `file` plus an optional `name`, which
     * defaults to the file's base name.
     */
    private fun parseFont(element: JsonElement?): ParsedFont? {
        val obj = (element as? JsonObject) ?: return null
        val file = relativePath(obj, "file") ?: return null
        val name = obj.get("name")
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString?.trim()?.takeIf { it.isNotEmpty() }
            ?: file.substringAfterLast('/').substringBeforeLast('.')
        return ParsedFont(file, name)
    }

    /**
     * Returns [key] as a string only when it is a plain, non-empty, relative path: no leading `/`
     * and no `..`/`.` segment. Anything else collapses to null.
     */
    private fun relativePath(obj: JsonObject, key: String): String? {
        val raw = obj.get(key)
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString?.trim()
            ?: return null
        if (raw.isEmpty() || raw.startsWith("/")) return null
        // Any `.` or `..` segment rejects the path: "a/../b" and "./a" both give null, while
        // "fonts/a.ttf" passes.
        if (raw.split('/').any { it == ".." || it == "." }) return null
        return raw
    }

    /** Reads credits entries, skipping non-object members and any with neither `asset` nor `author`. */
    private fun parseCredits(element: JsonElement?): List<ThemeCredit> {
        val array = element as? JsonArray ?: return emptyList()
        return array.mapNotNull { item ->
            val obj = item as? JsonObject ?: return@mapNotNull null
            val asset = obj.get("asset").asOptionalString()
            val author = obj.get("author").asOptionalString()
            // A credit with only a `url` is dropped.
            if (asset == null && author == null) return@mapNotNull null
            ThemeCredit(
                asset = asset,
                author = author,
                url = obj.get("url").asOptionalString()
            )
        }
    }

    /** Reads `derivedFrom` as a string array, dropping non-string/blank entries. */
    private fun parseDerivedFrom(element: JsonElement?): List<String> {
        val array = element as? JsonArray ?: return emptyList()
        // Entries are trimmed, and duplicates are kept.
        return array.mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.asString?.trim()?.takeIf { s -> s.isNotEmpty() } }
    }

    /**
     * Tolerantly reads the `settingsPreset` block. A `schema` newer than [SUPPORTED_PRESET_SCHEMA]
     * is rejected (returns null), as is a preset with no global or platform values.
     */
    private fun parseSettingsPreset(element: JsonElement?): ParsedSettingsPreset? {
        val obj = element as? JsonObject ?: return null
        // A missing or non-numeric `schema` is read as the current preset schema. Only a larger
        // number rejects the preset.
        val schema = (obj.get("schema") as? JsonPrimitive)?.takeIf { it.isNumber }?.asInt
        if (schema != null && schema > SUPPORTED_PRESET_SCHEMA) return null

        val global = (obj.get("global") as? JsonObject)?.let { rawValueMap(it) } ?: emptyMap()
        // Slugs are trimmed and lowercased. If "NES" and "nes" both appear, toMap keeps the later
        // one. A slug with no usable values is dropped.
        val platforms = (obj.get("platforms") as? JsonObject)?.entrySet()?.mapNotNull { (key, node) ->
            val map = (node as? JsonObject)?.let { rawValueMap(it) } ?: emptyMap()
            key.trim().lowercase()
                .takeIf { it.isNotEmpty() && map.isNotEmpty() }
                ?.let { it to map }
        }?.toMap() ?: emptyMap()

        if (global.isEmpty() && platforms.isEmpty()) return null
        return ParsedSettingsPreset(global, platforms)
    }

    private fun rawValueMap(obj: JsonObject): Map<String, PresetRawValue> = obj.entrySet().mapNotNull { (key, node) ->
        val name = key.trim()
        val value = rawValueOrNull(node)
        // Keys are trimmed, so " a" and "a" collide and the later one wins.
        if (name.isEmpty() || value == null) null else name to value
    }.toMap()

    private fun rawValueOrNull(element: JsonElement?): PresetRawValue? {
        val prim = element as? JsonPrimitive ?: return null
        return when {
            prim.isBoolean -> PresetRawValue.Bool(prim.asBoolean)
            // Every number becomes a Double, so 3 and 3.0 are indistinguishable downstream.
            prim.isNumber -> PresetRawValue.Num(prim.asDouble)
            // Preset strings are kept untrimmed, and empty strings are kept too, unlike
            // asOptionalString.
            prim.isString -> PresetRawValue.Str(prim.asString)
            else -> null
        }
    }

    /** Case-insensitive match of a `contains` entry to a known [ThemeComponentType], ignoring unknown names. */
    private fun componentTypeOrNull(raw: String): ThemeComponentType? {
        val trimmed = raw.trim()
        // Matches the enum name, so "backgrounds" and " Icons " both resolve.
        return ThemeComponentType.entries.firstOrNull { it.name.equals(trimmed, ignoreCase = true) }
    }

    /** True when the component has a global asset or at least one platform override. */
    private fun ThemeComponent.hasEntries(): Boolean = global != null || platforms.isNotEmpty()

    /** Converts the wire DTO to the domain component, normalising blank values to null/dropped. */
    private fun ThemeComponentDto.toComponent(): ThemeComponent = ThemeComponent(
        global = global?.takeIf { it.isNotBlank() },
        platforms = platforms
            .orEmpty()
            .mapNotNull { (slug, file) ->
                val normalised = slug.trim().lowercase()
                val assetFile = file?.trim()?.takeIf { it.isNotEmpty() }
                // Slugs are normalised as in the presets. Colliding slugs keep the last entry, and
                // blank files drop the slug.
                if (normalised.isEmpty() || assetFile == null) null else normalised to assetFile
            }
            .toMap()
    )

    /**
     * Reads the `overlays` section. Tolerant like the rest of the parser: malformed, absent, or
     * un-declared overlays return null without failing the theme. Per slug it accepts an ARRAY of
     * variants (`[ { ... }, ... ]`) or a single object (`{ ... }`, normalized to a one-element list).
     *
     * For each slug:
     *  - entries without a non-blank string `image` are dropped;
     *  - ids are de-duplicated (`-2`, `-3` suffixes on collision); a single entry without an id
     *    gets `"default"`, otherwise a missing id becomes `variant-N`.
     *
     * A slug with no valid entry is dropped; if every slug drops, the component is null.
     */
    private fun parseOverlays(element: JsonElement?, declared: Set<ThemeComponentType>): ParsedOverlayComponent? {
        // An overlays block is ignored unless OVERLAYS is declared, even if it is well formed.
        if (ThemeComponentType.OVERLAYS !in declared) return null
        val obj = element as? JsonObject ?: return null
        val platformsObj = obj.get("platforms") as? JsonObject ?: return null
        val platforms = platformsObj.entrySet().mapNotNull { (slug, value) ->
            val normalised = slug.trim().lowercase()
            if (normalised.isEmpty()) return@mapNotNull null
            val entries = parseOverlayEntryList(value)
            // Colliding normalised slugs keep the later entry list.
            if (entries.isEmpty()) null else normalised to entries
        }.toMap()
        if (platforms.isEmpty()) return null
        return ParsedOverlayComponent(platforms)
    }

    /** Parses an array-or-single-object overlay value into an id-assigned entry list. */
    private fun parseOverlayEntryList(value: JsonElement): List<ParsedOverlayEntry> {
        val objects: List<JsonObject> = when (value) {
            is JsonArray -> value.mapNotNull { it as? JsonObject }
            is JsonObject -> listOf(value)
            else -> return emptyList()
        }
        // Pass 1: normalize and drop entries without a usable image.
        val raw = objects.mapNotNull { entry ->
            val image = entry.get("image").asOptionalString() ?: return@mapNotNull null
            // A `config` that is not an object falls back to OverlayConfig.DEFAULT entirely.
            val config = entry.get("config") as? JsonObject
            RawOverlayEntry(
                jsonId = entry.get("id").asOptionalString(),
                name = entry.get("name").asOptionalString(),
                isDefault = (entry.get("default") as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean ?: false,
                imagePath = image,
                maskPath = entry.get("mask").asOptionalString(),
                config = parseOverlayConfig(config)
            )
        }
        // This is counted after entries without an image are dropped. An array of two where only
        // one has an image still gives the survivor the bare "default".
        val single = raw.size == 1
        // Pass 2: assign ids. Collision suffixes hang off the resolved base id; a single entry with no
        // id gets the bare "default".
        val usedIds = mutableSetOf<String>()
        return raw.mapIndexed { index, p ->
            var id = p.jsonId ?: if (single) "default" else "variant-${index + 1}"
            if (!usedIds.add(id)) {
                var n = 2
                // The suffixed id is reserved as well. With ids "crt", "crt" and "crt-2", the
                // second becomes "crt-2" and the third becomes "crt-2-2". The loop always ends
                // because usedIds is finite.
                while (!usedIds.add("$id-$n")) n++
                id = "$id-$n"
            }
            ParsedOverlayEntry(
                imagePath = p.imagePath,
                maskPath = p.maskPath,
                config = p.config,
                id = id,
                name = p.name,
                isDefault = p.isDefault
            )
        }
    }

    /** Raw per-entry fields before id assignment in [parseOverlayEntryList]. */
    private data class RawOverlayEntry(
        val jsonId: String?,
        val name: String?,
        val isDefault: Boolean,
        val imagePath: String,
        val maskPath: String?,
        val config: OverlayConfig
    )

    /** Reads the `overlays` `config` block, falling back to [OverlayConfig.DEFAULT] per field. */
    private fun parseOverlayConfig(obj: JsonObject?): OverlayConfig {
        val d = OverlayConfig.DEFAULT
        if (obj == null) return d
        /**
         * Non-numeric values, such as "1.5" written as a string, count as absent and use the
         * default.
         */
        fun num(key: String): Float? = (obj.get(key) as? JsonPrimitive)?.takeIf { it.isNumber }?.asFloat
        fun bool(key: String): Boolean? = (obj.get(key) as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean
        return OverlayConfig(
            enabled = bool("enabled") ?: d.enabled,
            // Present → clamped to the aspect bounds; absent → the default's value.
            frameAspectRatio = num("frameAspectRatio")?.coerceIn(OVERLAY_ASPECT_MIN, OVERLAY_ASPECT_MAX)
                ?: d.frameAspectRatio,
            coverAspectRatio = (num("coverAspectRatio") ?: d.coverAspectRatio)
                .coerceIn(OVERLAY_ASPECT_MIN, OVERLAY_ASPECT_MAX),
            scaleX = (num("scaleX") ?: d.scaleX).coerceIn(OVERLAY_SCALE_MIN, OVERLAY_SCALE_MAX),
            scaleY = (num("scaleY") ?: d.scaleY).coerceIn(OVERLAY_SCALE_MIN, OVERLAY_SCALE_MAX),
            offsetX = (num("offsetX") ?: d.offsetX).coerceIn(OVERLAY_OFFSET_MIN, OVERLAY_OFFSET_MAX),
            offsetY = (num("offsetY") ?: d.offsetY).coerceIn(OVERLAY_OFFSET_MIN, OVERLAY_OFFSET_MAX),
            maskRoundness = (num("maskRoundness") ?: d.maskRoundness)
                .coerceIn(OVERLAY_ROUNDNESS_MIN, OVERLAY_ROUNDNESS_MAX),
            spinEnabled = bool("spinEnabled") ?: d.spinEnabled,
            spinOverlayEnabled = bool("spinOverlayEnabled") ?: d.spinOverlayEnabled,
            preserveAspectRatio = bool("preserveAspectRatio") ?: d.preserveAspectRatio,
            fitMode = parseFitMode((obj.get("fit") as? JsonPrimitive).asOptionalString(), bool("blurFillEnabled")),
            // Only set when the manifest gives `coverAspectRatio`; null otherwise.
            coverAspectRatioSpecified = num("coverAspectRatio")?.coerceIn(OVERLAY_ASPECT_MIN, OVERLAY_ASPECT_MAX)
        )
    }

    /** Reads the frame sizing mode, tolerating the legacy boolean and falling back to [OverlayFitMode.DEFAULT]. */
    private fun parseFitMode(fitString: String?, legacyBlurFill: Boolean?): OverlayFitMode {
        if (fitString != null) {
            return when (fitString.lowercase()) {
                "bars", "letterbox" -> OverlayFitMode.Letterbox
                "blur_fill", "blurfill", "blur", "fill" -> OverlayFitMode.BlurFill
                "fill_crop", "fillcrop", "crop" -> OverlayFitMode.FillCrop
                else -> OverlayFitMode.DEFAULT
            }
        }
        if (legacyBlurFill != null) {
            return if (legacyBlurFill) OverlayFitMode.BlurFill else OverlayFitMode.Letterbox
        }
        return OverlayFitMode.DEFAULT
    }

    /**
     * Returns the element as a non-blank, trimmed string, or null. Uses `JsonPrimitive#isString` so
     * numbers/booleans/objects/arrays/nulls all collapse to null (Gson's `asString` would otherwise
     * coerce a number into text via toString).
     */
    private fun JsonElement?.asOptionalString(): String? {
        // JsonNull is not a JsonPrimitive, so an explicit null also gives null.
        val prim = this as? JsonPrimitive ?: return null
        if (!prim.isString) return null
        return prim.asString.trim().takeIf { it.isNotEmpty() }
    }

    companion object {
        /** The newest `schemaVersion` this parser understands. */
        const val SUPPORTED_SCHEMA_VERSION = 1

        /** Newest `settingsPreset` schema this parser reads. */
        const val SUPPORTED_PRESET_SCHEMA = 1

        // Clamp bounds for the aspect ratios in the optional overlay `config`.
        private const val OVERLAY_ASPECT_MIN = 0.1f
        /**
         * Aspect ratios are bounded between 0.1 and 10 whether given or defaulted, except
         * frameAspectRatio's default.
         */
        private const val OVERLAY_ASPECT_MAX = 10f

        // Clamp bounds for scale, offset and mask roundness; roundness is a 0..1 fraction.
        private const val OVERLAY_SCALE_MIN = 0.5f
        /**
         * Scale tops out at 1, so a config can shrink the frame but never enlarge it.
         */
        private const val OVERLAY_SCALE_MAX = 1f
        private const val OVERLAY_OFFSET_MIN = -0.5f
        private const val OVERLAY_OFFSET_MAX = 0.5f
        private const val OVERLAY_ROUNDNESS_MIN = 0f
        private const val OVERLAY_ROUNDNESS_MAX = 1f
    }
}

// ---- GSON wire DTOs (kept private; the domain model is the public surface) ----------------------

private data class ThemeManifestDto(
    val schemaVersion: Int? = null,
    val id: String? = null,
    val name: String? = null,
    val author: String? = null,
    val description: String? = null,
    val version: Int? = null,
    val minAppVersion: String? = null,
    val contains: List<String?>? = null,
    val backgrounds: ThemeComponentDto? = null,
    val logos: ThemeComponentDto? = null,
    val icons: ThemeComponentDto? = null,
    val settingsPreset: JsonElement? = null,
    val canvas: JsonElement? = null,
    val wallpaper: JsonElement? = null,
    val font: JsonElement? = null,
    val overlays: JsonElement? = null,
    val authorWebsite: JsonElement? = null,
    val donationUrl: JsonElement? = null,
    val license: JsonElement? = null,
    val credits: JsonElement? = null,
    val derivedFrom: JsonElement? = null
)

private data class ThemeComponentDto(
    val global: String? = null,
    val platforms: Map<String, String?>? = null
)
