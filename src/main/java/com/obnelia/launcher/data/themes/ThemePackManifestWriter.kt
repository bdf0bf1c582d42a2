/*
 * Serializes a theme pack manifest draft into a pretty-printed JSON string using Gson's tree
 * model. write passes the draft to toJson, which writes the identity fields and the contains list,
 * then adds each optional section only when it has content. Nested blocks such as components,
 * overlays, credits, the settings preset and path groups are built by small helper methods. The
 * helpers share no mutable state; they only read the Gson instance and the two lookup tables. Keys
 * appear in the output in the order they are added.
 */
package com.obnelia.launcher.data.themes

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.obnelia.launcher.domain.theme.ExportSettingsPreset
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.domain.theme.OverlayFitMode
import com.obnelia.launcher.domain.theme.PlannedComponent
import com.obnelia.launcher.domain.theme.PlannedOverlay
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.domain.theme.ThemeCredit
import com.obnelia.launcher.domain.theme.ThemePackManifestDraft

object ThemePackManifestWriter {

    /**
     * Pretty printing indents the output, and disableHtmlEscaping keeps characters such as <, >
     * and & literal rather than escaped, so paths and URLs stay readable.
     */
    private val gson = GsonBuilder()
        .setPrettyPrinting()
        .disableHtmlEscaping()
        .create()

    /**
     * The JSON tree is built first and then serialized. This Gson instance is not set to serialize
     * nulls, so object members holding JsonNull are left out of the output string.
     */
    fun write(draft: ThemePackManifestDraft): String = gson.toJson(toJson(draft))

    private fun toJson(draft: ThemePackManifestDraft): JsonObject {
        val root = JsonObject()
        root.addProperty("schemaVersion", draft.schemaVersion)
        root.addProperty("id", draft.id)
        root.addProperty("name", draft.name)
        root.addProperty("author", draft.author)
        // A description that is null, empty or only whitespace is omitted entirely.
        if (!draft.description.isNullOrBlank()) {
            root.addProperty("description", draft.description)
        }
        root.addProperty("version", draft.version)

        val contains = JsonArray()
        // Enum constant names are written, so renaming a ThemeComponentType constant changes what
        // existing manifests contain.
        draft.contains.forEach { type -> contains.add(type.name) }
        root.add("contains", contains)

        // Iterating COMPONENT_KEYS rather than draft.components writes only the three mapped
        // types, in the table's declaration order; any other type in the draft is skipped.
        COMPONENT_KEYS.forEach { (type, key) ->
            val component = draft.components[type] ?: return@forEach
            root.add(key, componentJson(component))
        }

        if (draft.overlays.isNotEmpty()) {
            root.add("overlays", overlaysJson(draft.overlays))
        }

        if (draft.credits.isNotEmpty()) {
            root.add("credits", creditsJson(draft.credits))
        }

        if (draft.derivedFrom.isNotEmpty()) {
            root.add("derivedFrom", JsonArray().also { array ->
                draft.derivedFrom.forEach { array.add(it) }
            })
        }

        // The preset is written only when it is non-null and its isEmpty() returns false.
        draft.settingsPreset?.takeIf { !it.isEmpty() }?.let { preset ->
            root.add("settingsPreset", presetJson(preset))
        }

        // A null wallpaper makes both paths null, and addPathBlock then adds no wallpaper key.
        val wallpaper = draft.wallpaper
        addPathBlock(
            root,
            "wallpaper",
            "primary" to wallpaper?.primaryPath,
            "secondary" to wallpaper?.secondaryPath,
        )

        val canvas = draft.canvas
        addPathBlock(
            root,
            "canvas",
            "primary" to canvas?.primaryPath,
            "wall" to canvas?.wallPath,
            "wallGame" to canvas?.wallGamePath,
        )

        draft.font?.let { font ->
            root.add("font", JsonObject().apply {
                addProperty("file", font.path)
                addProperty("name", font.name)
            })
        }

        return root
    }

    /**
     * Keeps only non-null entries, in argument order, and adds nothing when all of them are null.
     * For example, primary "a.png" with secondary null yields {"primary":"a.png"}.
     */
    private fun addPathBlock(
        root: JsonObject,
        key: String,
        vararg entries: Pair<String, String?>,
    ) {
        val present = entries.filter { (_, value) -> value != null }
        if (present.isEmpty()) return
        val block = JsonObject()
        present.forEach { (name, value) -> block.addProperty(name, value) }
        root.add(key, block)
    }

    private fun componentJson(component: PlannedComponent): JsonObject {
        val json = JsonObject()
        // The global key is omitted when the path is null, so a component with neither a global
        // path nor platform paths is written as {}.
        component.globalPath?.let { json.addProperty("global", it) }
        if (component.platformPaths.isNotEmpty()) {
            json.add("platforms", JsonObject().also { platforms ->
                component.platformPaths.forEach { (platform, path) ->
                    platforms.addProperty(platform, path)
                }
            })
        }
        return json
    }

    private fun overlaysJson(overlays: Map<String, PlannedOverlay>): JsonObject {
        val platforms = JsonObject()
        // Each overlay is keyed by its platform name inside a wrapping "platforms" object.
        overlays.forEach { (platform, overlay) ->
            val json = JsonObject()
            json.addProperty("image", overlay.imagePath)
            overlay.maskPath?.let { json.addProperty("mask", it) }
            configJson(overlay.config).takeIf { it.size() > 0 }?.let { json.add("config", it) }
            platforms.add(platform, json)
        }
        return JsonObject().apply { add("platforms", platforms) }
    }

    // Beyond enabled and the aspect ratios, only values that differ from the defaults are written.
    private fun configJson(config: OverlayConfig): JsonObject {
        val json = JsonObject()
        val defaults = OverlayConfig.DEFAULT
        json.addProperty("enabled", config.enabled)
        json.addProperty("coverAspectRatio", config.coverAspectRatio)
        config.frameAspectRatio?.let { json.addProperty("frameAspectRatio", it) }
        if (config.scaleX != defaults.scaleX) json.addProperty("scaleX", config.scaleX)
        if (config.scaleY != defaults.scaleY) json.addProperty("scaleY", config.scaleY)
        if (config.offsetX != defaults.offsetX) json.addProperty("offsetX", config.offsetX)
        if (config.offsetY != defaults.offsetY) json.addProperty("offsetY", config.offsetY)
        if (config.maskRoundness != defaults.maskRoundness) json.addProperty("maskRoundness", config.maskRoundness)
        if (config.spinEnabled != defaults.spinEnabled) json.addProperty("spinEnabled", config.spinEnabled)
        if (config.spinOverlayEnabled != defaults.spinOverlayEnabled) json.addProperty("spinOverlayEnabled", config.spinOverlayEnabled)
        if (config.preserveAspectRatio != defaults.preserveAspectRatio) json.addProperty("preserveAspectRatio", config.preserveAspectRatio)
        // getValue throws if a fit mode is missing from FIT_NAMES, so a new OverlayFitMode needs
        // an entry there.
        if (config.fitMode != defaults.fitMode) json.addProperty("fit", FIT_NAMES.getValue(config.fitMode))
        return json
    }

    private fun creditsJson(credits: List<ThemeCredit>): JsonArray {
        val array = JsonArray()
        credits.forEach { credit ->
            val json = JsonObject()
            // Blank fields are dropped, so a credit with no asset, author or url is still written
            // as an empty object.
            if (!credit.asset.isNullOrBlank()) json.addProperty("asset", credit.asset)
            if (!credit.author.isNullOrBlank()) json.addProperty("author", credit.author)
            if (!credit.url.isNullOrBlank()) json.addProperty("url", credit.url)
            array.add(json)
        }
        return array
    }

    private fun presetJson(preset: ExportSettingsPreset): JsonObject {
        val json = JsonObject()
        // The preset schema number is fixed at 1 regardless of the draft's schemaVersion.
        json.addProperty("schema", 1)
        if (preset.global.isNotEmpty()) {
            json.add("global", valuesJson(preset.global))
        }
        // Platform sections with no values are dropped, and the platforms key is added only if at
        // least one section remains.
        val platformSections = preset.platforms.filterValues { it.isNotEmpty() }
        if (platformSections.isNotEmpty()) {
            json.add("platforms", JsonObject().also { platforms ->
                platformSections.forEach { (key, values) -> platforms.add(key, valuesJson(values)) }
            })
        }
        return json
    }

    /**
     * Double values are narrowed to Float, unlisted types such as Long are written as their
     * toString() text, and null becomes JsonNull.
     */
    private fun valuesJson(values: Map<String, Any?>): JsonObject {
        val json = JsonObject()
        values.forEach { (key, value) ->
            when (value) {
                is Boolean -> json.addProperty(key, value)
                is Int -> json.addProperty(key, value)
                is Float -> json.addProperty(key, value)
                is Double -> json.addProperty(key, value.toFloat())
                is String -> json.addProperty(key, value)
                null -> json.add(key, com.google.gson.JsonNull.INSTANCE)
                else -> json.add(key, JsonPrimitive(value.toString()))
            }
        }
        return json
    }

    /**
     * These short names are written under the "fit" key in overlay configs.
     */
    private val FIT_NAMES = mapOf(
        OverlayFitMode.Letterbox to "letterbox",
        OverlayFitMode.BlurFill to "blur",
        OverlayFitMode.FillCrop to "crop",
    )

    /**
     * This table decides both which component types are written and the top-level key each one
     * uses.
     */
    private val COMPONENT_KEYS = mapOf(
        ThemeComponentType.BACKGROUNDS to "backgrounds",
        ThemeComponentType.LOGOS to "logos",
        ThemeComponentType.ICONS to "icons",
    )
}
