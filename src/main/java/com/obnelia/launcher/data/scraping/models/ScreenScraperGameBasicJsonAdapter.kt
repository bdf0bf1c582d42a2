/*
 * Converts ScreenScraperGameBasic to and from JSON with Moshi. Keys are matched by their index in
 * a fixed options table, and each value is handed to that field's adapter. fromJson records which
 * optional keys it saw in a bitmask. It uses the plain constructor when both were seen; otherwise
 * it uses a reflectively found constructor cached in constructorRef.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * JsonAdapter for [ScreenScraperGameBasic]. When optional fields are missing,
 * the synthetic defaults constructor is used so the data class defaults apply.
 */
class ScreenScraperGameBasicJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenScraperGameBasic>() {
    /**
     * The order here fixes what selectName returns: 0 for id, 1 for noms and 2 for
     * regionshortname.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "noms", "regionshortname")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * The parameterized List type makes Moshi pick an adapter for ScreenScraperName elements
     * rather than for a raw list.
     */
    private val nullableListOfScreenScraperNameAdapter: JsonAdapter<List<ScreenScraperName>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ScreenScraperName::class.java),
            emptySet(),
            "names"
        )
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "regionShortName")

    /**
     * Filled on the first decode that lacks an optional key, and volatile so other threads see it.
     * Concurrent first lookups only store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<ScreenScraperGameBasic>? = null

    override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(ScreenScraperGameBasic)") }

    override fun fromJson(reader: JsonReader): ScreenScraperGameBasic {
        var id: String? = null
        var names: List<ScreenScraperName>? = null
        var regionShortName: String? = null
        // Bits cleared for each optional field that was present in the JSON
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for id fails here at once, while an absent id is
                    // detected only after the object closes.
                    id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    names = nullableListOfScreenScraperNameAdapter.fromJson(reader)
                    // Clears the bit at names' parameter position; a repeated key overwrites names
                    // and clears the same bit again.
                    mask = mask and 2.inv()
                }
                2 -> {
                    regionShortName = nullableStringAdapter.fromJson(reader)
                    mask = mask and 4.inv()
                }
                -1 -> {
                    // Name not found, skip the field
                    reader.skipName()
                    // skipValue discards the whole value, including nested objects, so the loop
                    // resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // -1 with bits 1 and 2 cleared is -7, so both optional keys appeared.
        if (mask == -7) {
            return ScreenScraperGameBasic(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                names = names,
                regionShortName = regionShortName
            )
        }

        // For example, with only noms present the mask is -3, so bit 2 stays set and
        // regionShortName takes its default of null.
        val localConstructor = this.constructorRef
            ?: ScreenScraperGameBasic::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }

        // The trailing null fills the marker parameter; a missing id throws before any instance is
        // built.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            names,
            regionShortName,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value: ScreenScraperGameBasic?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys use the same names as the options table, so fromJson can read this output back.
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("noms")
        nullableListOfScreenScraperNameAdapter.toJson(writer, value.names)
        writer.name("regionshortname")
        nullableStringAdapter.toJson(writer, value.regionShortName)
        writer.endObject()
    }
}
