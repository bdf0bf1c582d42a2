/*
 * Serializes a theme-settings undo snapshot to a versioned JSON string with Gson and parses it
 * back. encode writes the schema number, theme identity, capture time and a "global" array of
 * setting/value pairs. The canvas, wallpaper and customFont string maps are written only when
 * non-empty. decode reverses this and tolerates absent optional fields. Planned values travel as
 * small objects tagged by a "kind" string with the payload under "v", and null map entries are
 * kept as JSON null so they round-trip as Kotlin null.
 */
package com.obnelia.launcher.data.themes

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnelia.launcher.domain.theme.GlobalSetting
import com.obnelia.launcher.domain.theme.GlobalWrite
import com.obnelia.launcher.domain.theme.PlannedValue
import com.obnelia.launcher.domain.theme.ThemeSettingsUndoSnapshot

internal object ThemeSettingsUndoJson {
    /**
     * decode rejects any stored JSON whose "schema" differs from this value, so changing it makes
     * earlier snapshots unreadable.
     */
    private const val SCHEMA = 1

    fun encode(snapshot: ThemeSettingsUndoSnapshot): String = JsonObject().apply {
        addProperty("schema", SCHEMA)
        addProperty("themeId", snapshot.themeId)
        addProperty("themeName", snapshot.themeName)
        addProperty("capturedAtMs", snapshot.capturedAtMs)
        add("global", JsonArray().apply {
            snapshot.global.forEach { write ->
                add(JsonObject().apply {
                    // Settings are stored by enum name, so renaming a GlobalSetting constant makes
                    // decode drop that entry.
                    addProperty("setting", write.setting.name)
                    add("value", write.value.toJson())
                })
            }
        })
        // Empty maps are left out, and decode turns a missing key back into an empty map, so the
        // round trip is equivalent.
        if (snapshot.canvas.isNotEmpty()) add("canvas", snapshot.canvas.nullableStrings())
        if (snapshot.wallpaper.isNotEmpty()) add("wallpaper", snapshot.wallpaper.nullableStrings())
        if (snapshot.customFont.isNotEmpty()) add("customFont", snapshot.customFont.nullableStrings())
    }.toString()

    fun decode(json: String): ThemeSettingsUndoSnapshot? {
        // Returns null rather than throwing when the text is not valid JSON or its root is not an
        // object.
        val root = runCatching { JsonParser.parseString(json).asJsonObject }.getOrNull() ?: return null
        if (root.get("schema")?.asInt != SCHEMA) return null
        val themeId = root.get("themeId")?.asString ?: return null
        // A missing themeName falls back to the id and a missing capture time to 0, while a
        // missing themeId rejects the whole snapshot.
        val themeName = root.get("themeName")?.asString ?: themeId
        val capturedAtMs = root.get("capturedAtMs")?.asLong ?: 0L
        val global = root.getAsJsonArray("global")?.mapNotNull { element ->
            val item = element.asJsonObject
            val setting = item.get("setting")?.asString
                ?.let { name -> GlobalSetting.entries.firstOrNull { it.name == name } }
            val value = item.getAsJsonObject("value")?.toPlannedValue()
            if (setting == null || value == null) null else GlobalWrite(setting, value)
        }.orEmpty()
        return ThemeSettingsUndoSnapshot(
            themeId = themeId,
            themeName = themeName,
            capturedAtMs = capturedAtMs,
            global = global,
            canvas = root.nullableStrings("canvas"),
            wallpaper = root.nullableStrings("wallpaper"),
            customFont = root.nullableStrings("customFont")
        )
    }

    /**
     * Null values are written as explicit JSON null so the key survives and decodes back to a null
     * entry rather than vanishing.
     */
    private fun Map<String, String?>.nullableStrings(): JsonObject = JsonObject().apply {
        forEach { (key, value) ->
            if (value == null) add(key, JsonNull.INSTANCE) else addProperty(key, value)
        }
    }

    private fun JsonObject.nullableStrings(key: String): Map<String, String?> {
        val obj = getAsJsonObject(key) ?: return emptyMap()
        return buildMap {
            obj.entrySet().forEach { (field, value) ->
                put(field, if (value.isJsonNull) null else value.asString)
            }
        }
    }

    private fun PlannedValue.toJson(): JsonObject = JsonObject().also { obj ->
        when (this) {
            is PlannedValue.EnumName -> {
                obj.addProperty("kind", "enum")
                obj.addProperty("v", name)
            }
            is PlannedValue.Bool -> {
                obj.addProperty("kind", "bool")
                obj.addProperty("v", value)
            }
            is PlannedValue.IntValue -> {
                obj.addProperty("kind", "int")
                obj.addProperty("v", value)
            }
            is PlannedValue.FloatValue -> {
                obj.addProperty("kind", "float")
                obj.addProperty("v", value)
            }
            is PlannedValue.Text -> {
                obj.addProperty("kind", "text")
                obj.addProperty("v", value)
            }
        }
    }

    /**
     * Yields null for an unknown or missing kind, and through runCatching when "v" is absent or
     * cannot convert; for example {"kind":"int","v":"abc"} gives null.
     */
    private fun JsonObject.toPlannedValue(): PlannedValue? = runCatching {
        when (get("kind")?.asString) {
            "enum" -> PlannedValue.EnumName(get("v").asString)
            "bool" -> PlannedValue.Bool(get("v").asBoolean)
            "int" -> PlannedValue.IntValue(get("v").asInt)
            "float" -> PlannedValue.FloatValue(get("v").asFloat)
            "text" -> PlannedValue.Text(get("v").asString)
            else -> null
        }
    }.getOrNull()
}
