/*
 * Converts ScreenScraperMedia objects to and from JSON objects with nine string-valued keys.
 * fromJson walks the object's names and stores each known value in a local. It skips unknown keys
 * and clears a bit in a mask for each optional key it reads. The required type and url must be
 * present and non-null. If all seven optional keys appeared, the public constructor is used;
 * otherwise a defaults constructor, found by reflection and cached in constructorRef, is called
 * with the mask. toJson writes all nine keys back in a fixed order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperMediaJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<ScreenScraperMedia>() {
    /**
     * This order fixes the indices that selectName returns, so the when branches in fromJson must
     * follow it: type is 0 and size is 8.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "type",
            "parent",
            "url",
            "region",
            "format",
            "crc",
            "md5",
            "sha1",
            "size",
        )

    /**
     * Used for the required type and url. A JSON null still comes back as null, which fromJson
     * turns into an error. The last argument only labels lookup errors.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "type",
        )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "parent",
        )

    @Volatile
    private var constructorRef:
            Constructor<ScreenScraperMedia>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(ScreenScraperMedia)"

    override fun fromJson(reader: JsonReader): ScreenScraperMedia {
        reader.beginObject()

        var type: String? = null
        var parent: String? = null
        var url: String? = null
        var region: String? = null
        var format: String? = null
        var crc: String? = null
        var md5: String? = null
        var sha1: String? = null
        var size: String? = null

        // Each cleared bit marks an optional property that was read from the JSON
        var mask = -1

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // selectName leaves an unknown name unread, so the name and then its whole
                    // value are skipped.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    type = stringAdapter.fromJson(reader)
                    // A key present with a JSON null fails here, while an absent key is reported
                    // later as missing.
                    if (type == null) {
                        throw Util.unexpectedNull(
                            "type",
                            "type",
                            reader,
                        )
                    }
                }

                1 -> {
                    parent = nullableStringAdapter.fromJson(reader)
                    // Bit 1 is parent's parameter position. Bits 0 and 2, for type and url, are
                    // never cleared.
                    mask = mask and 2.inv()
                }

                2 -> {
                    url = stringAdapter.fromJson(reader)
                    if (url == null) {
                        throw Util.unexpectedNull(
                            "url",
                            "url",
                            reader,
                        )
                    }
                }

                3 -> {
                    region = nullableStringAdapter.fromJson(reader)
                    mask = mask and 8.inv()
                }

                4 -> {
                    format = nullableStringAdapter.fromJson(reader)
                    mask = mask and 16.inv()
                }

                5 -> {
                    crc = nullableStringAdapter.fromJson(reader)
                    mask = mask and 32.inv()
                }

                6 -> {
                    md5 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 64.inv()
                }

                7 -> {
                    sha1 = nullableStringAdapter.fromJson(reader)
                    mask = mask and 128.inv()
                }

                8 -> {
                    size = nullableStringAdapter.fromJson(reader)
                    mask = mask and 256.inv()
                }
            }
        }

        reader.endObject()

        // All optional properties present: no defaults are needed
        if (mask == -507) {
            if (type == null) {
                throw Util.missingProperty(
                    "type",
                    "type",
                    reader,
                )
            }
            if (url == null) {
                throw Util.missingProperty(
                    "url",
                    "url",
                    reader,
                )
            }

            return ScreenScraperMedia(
                type = type,
                parent = parent,
                url = url,
                region = region,
                format = format,
                crc = crc,
                md5 = md5,
                sha1 = sha1,
                size = size,
            )
        }

        // Reached when any optional key was absent. The parameter list is the nine strings plus
        // the Int mask and the marker that Kotlin adds to a constructor with default arguments.
        val constructor =
            constructorRef ?: ScreenScraperMedia::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }

        if (type == null) {
            throw Util.missingProperty("type", "type", reader)
        }
        if (url == null) {
            throw Util.missingProperty("url", "url", reader)
        }

        // A set bit for an optional parameter, such as bit 8 for an absent size, asks for that
        // parameter's default instead of the null passed here.
        return constructor.newInstance(
            type,
            parent,
            url,
            region,
            format,
            crc,
            md5,
            sha1,
            size,
            mask,
            null,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: ScreenScraperMedia?,
    ) {
        // Null objects are rejected; callers must wrap this adapter with nullSafe() to write them.
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() " +
                        "to write nullable values.",
            )
        }

        writer.beginObject()

        writer.name("type")
        stringAdapter.toJson(writer, value.type)

        // Null optional values are still passed on, so whether the key appears depends on the
        // writer's null settings.
        writer.name("parent")
        nullableStringAdapter.toJson(
            writer,
            value.parent,
        )

        writer.name("url")
        stringAdapter.toJson(writer, value.url)

        writer.name("region")
        nullableStringAdapter.toJson(
            writer,
            value.region,
        )

        writer.name("format")
        nullableStringAdapter.toJson(
            writer,
            value.format,
        )

        writer.name("crc")
        nullableStringAdapter.toJson(
            writer,
            value.crc,
        )

        writer.name("md5")
        nullableStringAdapter.toJson(
            writer,
            value.md5,
        )

        writer.name("sha1")
        nullableStringAdapter.toJson(
            writer,
            value.sha1,
        )

        writer.name("size")
        nullableStringAdapter.toJson(
            writer,
            value.size,
        )

        writer.endObject()
    }
}
