/*
 * Converts ScreenScraperName to and from a JSON object with optional region and text keys, reading
 * both through one String adapter. fromJson skips unknown keys and records in a bitmask which of
 * the two keys appeared. If both did, it uses the public constructor; otherwise it calls a cached
 * defaults constructor found by reflection, passing the mask. toJson writes both keys back and
 * rejects a null object.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperNameJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScreenScraperName>() {
    /**
     * Index 0 is region and index 1 is text, matching the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("region", "text")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "region",
        )

    /**
     * Looked up once, on the first object that is missing a key, then reused.
     */
    @Volatile
    private var constructorRef:
            Constructor<ScreenScraperName>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(ScreenScraperName)"

    override fun fromJson(reader: JsonReader): ScreenScraperName {
        reader.beginObject()

        var region: String? = null
        var text: String? = null
        // Each cleared bit marks a property that was read from the JSON
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName does not consume an unknown name, so the name and its value are
                    // both skipped.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }

        reader.endObject()

        // Reading both keys clears bits 0 and 1, and -1 with those bits cleared is -4.
        if (mask == -4) {
            return ScreenScraperName(
                region = region,
                text = text,
            )
        }

        val constructor =
            constructorRef ?: ScreenScraperName::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

        // A set bit asks for that parameter's default. For example, if text was absent the mask is
        // -2, so bit 1 stays set.
        return constructor.newInstance(
            region,
            text,
            mask,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: ScreenScraperName?,
    ) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() " +
                        "to write nullable values.",
            )
        }

        writer.beginObject()

        writer.name("region")
        nullableStringAdapter.toJson(
            writer,
            value.region,
        )

        writer.name("text")
        nullableStringAdapter.toJson(
            writer,
            value.text,
        )

        writer.endObject()
    }
}
