/*
 * Converts ScreenScraperPlayers to and from a JSON object with a single optional text key.
 * fromJson skips other keys and clears bit 0 of a mask when text appears. If text appeared, the
 * public constructor is used. Otherwise a cached defaults constructor found by reflection gets the
 * mask, so text takes its default. toJson writes the text key back and rejects a null object.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperPlayersJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScreenScraperPlayers>() {
    private val options: JsonReader.Options =
        JsonReader.Options.of("text")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "text",
        )

    @Volatile
    private var constructorRef:
            Constructor<ScreenScraperPlayers>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(ScreenScraperPlayers)"

    override fun fromJson(reader: JsonReader): ScreenScraperPlayers {
        reader.beginObject()

        var text: String? = null
        // Each cleared bit marks a property that was read from the JSON
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unknown name unread, so both the name and its value are
                    // skipped.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    // -2 is 1.inv(), which clears bit 0 for text.
                    mask = mask and -2
                }
            }
        }

        reader.endObject()

        // -2 means text was read, even if it was a JSON null, so no default is needed.
        if (mask == -2) {
            return ScreenScraperPlayers(
                text = text,
            )
        }

        // Reached only when text was absent. The lookup is cached in constructorRef for later
        // calls.
        val constructor =
            constructorRef ?: ScreenScraperPlayers::class.java
                .getDeclaredConstructor(
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }

        return constructor.newInstance(
            text,
            mask,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: ScreenScraperPlayers?,
    ) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() " +
                        "to write nullable values.",
            )
        }

        writer.beginObject()

        writer.name("text")
        nullableStringAdapter.toJson(
            writer,
            value.text,
        )

        writer.endObject()
    }
}
