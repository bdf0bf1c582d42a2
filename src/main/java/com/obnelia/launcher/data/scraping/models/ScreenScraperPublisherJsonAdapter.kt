/*
 * Converts ScreenScraperPublisher to and from a JSON object whose id and text keys map to the id
 * and name properties. fromJson skips unknown keys and clears a mask bit for each known key it
 * reads. When both keys appeared, the public constructor is used; otherwise a cached defaults
 * constructor found by reflection gets the mask. toJson writes both keys back under the same JSON
 * names and rejects a null object.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperPublisherJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScreenScraperPublisher>() {
    /**
     * Index 1 is text, which fromJson stores as name.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("id", "text")

    /**
     * Serves both id and name; the id argument only labels lookup errors.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "id",
        )

    @Volatile
    private var constructorRef:
            Constructor<ScreenScraperPublisher>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(ScreenScraperPublisher)"

    override fun fromJson(reader: JsonReader): ScreenScraperPublisher {
        reader.beginObject()

        var id: String? = null
        var name: String? = null
        // Each cleared bit marks a property that was read from the JSON
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown names stay unread after selectName returns -1, so the name and its
                    // value are both skipped.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    mask = mask and 1.inv()
                }

                1 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 2.inv()
                }
            }
        }

        reader.endObject()

        // Reading both keys gives -1 with bits 0 and 1 cleared, which is -4. A JSON null still
        // counts as read.
        if (mask == -4) {
            return ScreenScraperPublisher(
                id = id,
                name = name,
            )
        }

        val constructor =
            constructorRef ?: ScreenScraperPublisher::class.java
                .getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { constructorRef = it }

        // If only id was read, the mask is -2, which leaves bit 1 set so name takes its default.
        return constructor.newInstance(
            id,
            name,
            mask,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: ScreenScraperPublisher?,
    ) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() " +
                        "to write nullable values.",
            )
        }

        writer.beginObject()

        writer.name("id")
        nullableStringAdapter.toJson(
            writer,
            value.id,
        )

        // The JSON key stays text even though the property is called name.
        writer.name("text")
        nullableStringAdapter.toJson(
            writer,
            value.name,
        )

        writer.endObject()
    }
}
