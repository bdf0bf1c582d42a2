package com.obnelia.launcher.ui.home.slidelayout

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The wire format for a [SlideCanvasDocument].
 *
 * Enums are written by their `name` with the first letter lower-cased, and read back ignoring case
 * and anything but letters and digits. The schema version is carried explicitly.
 *
 * Reading is tolerant where a failure cannot lose anything: an element of a kind this build does not
 * know is dropped and reported rather than rejecting the document. A schema this build is too old
 * for, or malformed JSON, is rejected outright.
 */
internal object SlideLayoutJson {

    private const val KEY_SCHEMA = "schema"

    private const val KEY_ELEMENTS = "elements"

    private const val KEY_KIND = "kind"

    private const val KEY_COLUMN = "column"

    private const val KEY_ROW = "row"

    private const val KEY_BOX_COLUMNS = "boxColumns"

    private const val KEY_BOX_ROWS = "boxRows"

    private const val KEY_ALIGN = "align"

    private const val KEY_STYLE = "style"

    private const val KEY_SIZE = "size"

    private const val KEY_SHADOW = "shadow"

    private const val KEY_EDGE = "edge"

    private const val KEY_EXTENT = "extent"

    private const val KEY_STRENGTH = "strength"

    /** Factor by which schema-3 coordinates are scaled when read. */
    private const val GRID_SCALE = 2

    /** The oldest schema still read; its geometry is upgraded on read. */
    private const val FIRST_MIGRATABLE_SCHEMA = 3

    /** The schema whose Covers elements stated their extent as a size token. */
    private const val SCHEMA_COARSE_GRID = 3

    private const val TIER_SMALL = "small"

    private const val TIER_LARGE = "large"

    /**
     * The box the retired large Covers element occupied — 1.3x each way of the 24x15 default box,
     * read from a schema-3 "large" token and carried up as an explicit box.
     */
    const val RETIRED_LARGE_COLUMNS = 31

    /**
     * 15 x 1.3 = 19.5, held as 20; the columns are 24 x 1.3 = 31.2, held as 31.
     */
    const val RETIRED_LARGE_ROWS = 20

    /** The scale the large box was derived from. It is not applied on read. */
    const val RETIRED_LARGE_SCALE = 1.3f

    private val gson: Gson = GsonBuilder().setPrettyPrinting().create()

    /** The document as the JSON that gets written to disk. */
    fun toJson(document: SlideCanvasDocument): String = gson.toJson(document.toTree())

    /**
     * Parse [text], rejecting anything that cannot be parsed or must not be guessed at.
     *
     * @param text the contents of the file.
     */
    fun fromJson(text: String): SlideLayoutParseResult {
        val root = try {
            JsonParser.parseString(text)
        } catch (_: Throwable) {
            // Any parse failure is reported the same way.
            return SlideLayoutParseResult.Invalid("not valid JSON")
        }
        if (root == null || !root.isJsonObject) {
            return SlideLayoutParseResult.Invalid("root is not an object")
        }
        val obj = root.asJsonObject

        // Gson converts a quoted number such as "4" to an int as well; true or a non-numeric
        // string gives null and is reported as missing.
        val schema = obj.intOrNull(KEY_SCHEMA) ?: return SlideLayoutParseResult.Invalid(
            "missing \"$KEY_SCHEMA\"",
        )
        // Checked in this order so that a file from a newer build is IncompatibleSchema and can be
        // told apart from a broken or retired one, which are Invalid.
        if (schema <= 0) return SlideLayoutParseResult.Invalid("\"$KEY_SCHEMA\" must be positive")
        if (schema < FIRST_MIGRATABLE_SCHEMA) {
            return SlideLayoutParseResult.Invalid("written for a retired format that shipped in no release")
        }
        // 4 is the highest schema this build reads and the one it writes.
        if (schema > 4) {
            return SlideLayoutParseResult.IncompatibleSchema(declared = schema, supported = 4)
        }

        // The file's schema is passed down because only schema-3 Covers elements turn a size token
        // into a box.
        val elementsRead = elementsFromTree(obj.arrayOrNull(KEY_ELEMENTS), fileSchema = schema)
        val document = SlideCanvasDocument(
            schema = 4,
            elements = if (schema == FIRST_MIGRATABLE_SCHEMA) {
                // Schema-3 coordinates are doubled onto the current grid.
                elementsRead.elements.map { element ->
                    element.copy(column = element.column * GRID_SCALE, row = element.row * GRID_SCALE)
                }
            } else {
                elementsRead.elements
            },
            // Optional: absent means no shadow, and fields the object does not name take their defaults.
            shadow = obj.objectOrNull(KEY_SHADOW)?.let(::shadowFromTree),
        )
        return SlideLayoutParseResult.Success(document, elementsRead.issues)
    }

    /**
     * The schema a file says it was written for, read before reading the rest of it.
     *
     * Null for anything that is not a JSON object with an integer schema.
     */
    fun declaredSchema(text: String): Int? = try {
        // No range check here, so zero, negative and newer-than-supported schemas are returned as
        // written.
        val root = JsonParser.parseString(text)
        if (root == null || !root.isJsonObject) {
            null
        } else {
            root.asJsonObject.intOrNull(KEY_SCHEMA)
        }
    } catch (_: Throwable) {
        null
    }

    private fun SlideShadow.toTree(): JsonObject = JsonObject().apply {
        addProperty(KEY_EDGE, edge.wireName())
        addProperty(KEY_EXTENT, extent)
        addProperty(KEY_STRENGTH, strength.wireName())
    }

    private fun shadowFromTree(obj: JsonObject): SlideShadow {
        val defaults = SlideShadow()
        return SlideShadow(
            edge = obj.enumOrDefault(KEY_EDGE, defaults.edge),
            extent = obj.intOrNull(KEY_EXTENT) ?: defaults.extent,
            strength = obj.enumOrDefault(KEY_STRENGTH, defaults.strength),
        )
    }

    private fun SlideCanvasDocument.toTree(): JsonObject = JsonObject().apply {
        // Always 4 whatever the document's own schema says, matching what fromJson produces.
        addProperty(KEY_SCHEMA, 4)
        val array = JsonArray()
        elements.forEach { array.add(it.toTree()) }
        add(KEY_ELEMENTS, array)
        // An absent shadow key reads back as null, so a null shadow round-trips.
        shadow?.let { add(KEY_SHADOW, it.toTree()) }
    }

    private fun SlideCanvasElement.toTree(): JsonObject = JsonObject().apply {
        addProperty(KEY_KIND, kind.wireName())
        addProperty(KEY_COLUMN, column)
        addProperty(KEY_ROW, row)
        addBox(this@toTree)
        // Alignment is written only for alignable kinds, style only when it is not the default.
        if (kind.isAlignable) addProperty(KEY_ALIGN, align.wireName())
        if (style != SlideElementStyle.Default) addProperty(KEY_STYLE, style.wireName())
    }

    private fun JsonObject.addBox(element: SlideCanvasElement) {
        // Only boxed kinds write a box, and only the dimensions the element states.
        if (!element.kind.isBoxed) return
        // With one dimension stated only that one is written; the other reads back as null.
        element.boxColumns?.let { addProperty(KEY_BOX_COLUMNS, it) }
        element.boxRows?.let { addProperty(KEY_BOX_ROWS, it) }
    }

    private fun elementsFromTree(array: JsonArray?, fileSchema: Int): ElementsRead {
        // A missing or non-array elements value reads as an empty document with no issues.
        if (array == null) return ElementsRead(emptyList(), emptyList())

        // Entries that are not objects are skipped; elements of an unknown kind are dropped and
        // reported rather than treated as fatal.
        val elements = mutableListOf<SlideCanvasElement>()
        var unknownKinds = 0
        var retiredSizes = 0
        // Entries that are not objects are skipped without being counted anywhere.
        for (raw in array) {
            val obj = raw.asObjectOrNull() ?: continue
            val read = elementFromTree(obj, fileSchema)
            // A missing kind is counted the same as an unknown one.
            if (read == null) unknownKinds += 1 else elements.add(read.element)
            // Every element stating a size counts as retired unless a schema-3 Covers element
            // consumed it, so an unknown-kind element with a size is counted as both unknown and
            // retired.
            if (read?.sizeMigrated == true || !obj.has(KEY_SIZE)) continue
            retiredSizes += 1
        }

        // Severity is Error only when some kinds were dropped and no element survived; an empty or
        // missing array yields no issue at all.
        return ElementsRead(elements, issues(unknownKinds, retiredSizes, nothingLeft = elements.isEmpty()))
    }

    private fun elementFromTree(obj: JsonObject, fileSchema: Int): ElementRead? {
        val kind = obj.enumOrNull<SlideElementKind>(KEY_KIND) ?: return null
        // A size may still be present: schema 3 recorded a Covers element's extent as a token, and
        // that token is where its box comes from. Anything else it says is retired.
        val retired = fileSchema.migratedCoversBox(kind, obj.stringOrNull(KEY_SIZE))
        val element = SlideCanvasElement(
            kind = kind,
            column = obj.intOrNull(KEY_COLUMN) ?: 0,
            row = obj.intOrNull(KEY_ROW) ?: 0,
            // Only boxed kinds read a box; a stated dimension wins over one migrated from a size token.
            boxColumns = if (kind.isBoxed) obj.intOrNull(KEY_BOX_COLUMNS) ?: retired?.columns else null,
            boxRows = if (kind.isBoxed) obj.intOrNull(KEY_BOX_ROWS) ?: retired?.rows else null,
            align = obj.enumOrDefault(KEY_ALIGN, SlideElementAlign.Center),
            style = obj.enumOrDefault(KEY_STYLE, SlideElementStyle.Default),
        )
        // Marks the size token as consumed so it is not reported as retired.
        return ElementRead(element, sizeMigrated = retired != null)
    }

    /** A schema-3 file's Covers box, derived from the token it carried — or null for anything else. */
    private fun Int.migratedCoversBox(kind: SlideElementKind, size: String?): SlideEnvelope? {
        // A schema-3 Covers element with no size token keeps a null box unless it states one.
        if (this != SCHEMA_COARSE_GRID || kind != SlideElementKind.Covers || size == null) {
            return null
        }
        // Any token other than small or large takes the medium box.
        return when (size.wireKey()) {
            TIER_SMALL -> SlideEnvelope(18, 11)
            TIER_LARGE -> SlideEnvelope(RETIRED_LARGE_COLUMNS, RETIRED_LARGE_ROWS)
            else -> SlideEnvelope(24, 15)
        }
    }

    private fun issues(unknownKinds: Int, retiredSizes: Int, nothingLeft: Boolean): List<SlideCanvasIssue> {
        val issues = mutableListOf<SlideCanvasIssue>()
        if (unknownKinds > 0) {
            issues.add(
                SlideCanvasIssue(
                    code = SlideCanvasIssueCode.UnknownKind,
                    severity = if (nothingLeft) {
                        SlideCanvasIssue.Severity.Error
                    } else {
                        SlideCanvasIssue.Severity.Warning
                    },
                    message = "$unknownKinds element(s) name a kind this build does not have and were " +
                        "dropped",
                ),
            )
        }
        if (retiredSizes > 0) {
            issues.add(
                SlideCanvasIssue(
                    code = SlideCanvasIssueCode.SizeRetired,
                    severity = SlideCanvasIssue.Severity.Warning,
                    message = "$retiredSizes element(s) state \"$KEY_SIZE\"; no kind has a size ladder " +
                        "any more — state \"$KEY_BOX_COLUMNS\" and \"$KEY_BOX_ROWS\" instead",
                ),
            )
        }
        return issues
    }

    private class ElementRead(val element: SlideCanvasElement, val sizeMigrated: Boolean)

    private class ElementsRead(
        val elements: List<SlideCanvasElement>,
        val issues: List<SlideCanvasIssue>,
    )

    // Lenient readers: a missing or wrongly-typed key yields null rather than throwing.

    private fun JsonObject.intOrNull(key: String): Int? = try {
        get(key)?.takeIf { it.isJsonPrimitive }?.asInt
    } catch (_: Throwable) {
        null
    }

    /**
     * A number or boolean yields its text, so an enum key holding 1 reads as "1" and falls to the
     * default.
     */
    private fun JsonObject.stringOrNull(key: String): String? = try {
        get(key)?.takeIf { it.isJsonPrimitive }?.asString
    } catch (_: Throwable) {
        null
    }

    private fun JsonObject.arrayOrNull(key: String): JsonArray? =
        get(key)?.takeIf { it.isJsonArray }?.asJsonArray

    private fun JsonObject.objectOrNull(key: String): JsonObject? =
        get(key)?.takeIf { it.isJsonObject }?.asJsonObject

    private fun JsonElement.asObjectOrNull(): JsonObject? = if (isJsonObject) asJsonObject else null

    private inline fun <reified E : Enum<E>> JsonObject.enumOrNull(key: String): E? {
        val name = stringOrNull(key) ?: return null
        // When two constants collapse to the same key, the first declared wins.
        return enumValues<E>().firstOrNull { it.name.wireKey() == name.wireKey() }
    }

    /** The enum named at [key], or [default] when the key is absent or names no constant. */
    private inline fun <reified E : Enum<E>> JsonObject.enumOrDefault(key: String, default: E): E {
        val present = stringOrNull(key) != null
        return if (present) enumOrNull<E>(key) ?: return default else default
    }
}

/**
 * Collapse a name to its letters and digits, lower-cased, so a writer's casing and separators do
 * not matter: "bigNumber", "BigNumber" and "big_number" read as one name.
 */
private fun String.wireKey(): String = filter(Char::isLetterOrDigit).lowercase()

/**
 * The name this enum is written as: its `name` with the first letter lower-cased, e.g.
 * `shortRecap`, `bigNumber`, `leftPortrait`.
 */
private fun Enum<*>.wireName(): String {
    val raw = name
    if (raw.isEmpty()) return raw
    // Only the first character changes, so BigNumber is written bigNumber; reading ignores case,
    // so the name round-trips.
    return raw.substring(0, 1).lowercase() + raw.substring(1)
}
