/*
 * Converts ScreenScraperGenre to and from JSON with Moshi. fromJson reads keys in any order, skips
 * unknown ones and tracks absent defaulted parameters in a bit mask, which picks the plain
 * constructor or a cached reflective defaults constructor; toJson always writes both keys.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperGenreJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenScraperGenre>() {
    private val options: JsonReader.Options = JsonReader.Options.of("id", "noms")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableListOfScreenScraperGenreNameAdapter: JsonAdapter<List<ScreenScraperGenreName>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, ScreenScraperGenreName::class.java),
            emptySet(),
            "names"
        )

    /**
     * Filled lazily on first use; concurrent first calls may each look it up and store the result.
     */
    @Volatile
    private var constructorRef: Constructor<ScreenScraperGenre>? = null

    override fun toString(): String = buildString(40) { append("GeneratedJsonAdapter(ScreenScraperGenre)") }

    override fun fromJson(reader: JsonReader): ScreenScraperGenre {
        reader.beginObject()
        var id: String? = null
        var names: List<ScreenScraperGenreName>? = null
        // Bits stay set for parameters that were absent and keep their default value
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null fails here at once, while a missing id fails only after
                // the whole object is read.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> {
                    names = nullableListOfScreenScraperGenreNameAdapter.fromJson(reader)
                    // Clearing bit 1 (the names default) turns -1 into 0xfffffffd (-3); bit 0 for
                    // id is never cleared because id has no default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: {"id":"5","noms":[]} leaves the mask at 0xfffffffd, so the constructor is
        // called directly; {"id":"5"} leaves -1 and takes the reflective path.
        if (mask0 == 0xfffffffd.toInt()) {
            return ScreenScraperGenre(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                names = names
            )
        }
        val localConstructor = this.constructorRef ?: ScreenScraperGenre::class.java.getDeclaredConstructor(
            String::class.java,
            List::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        // The set bit 1 in mask0 makes the defaults constructor use the default for names, and the
        // trailing null fills the marker parameter.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            names,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ScreenScraperGenre?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("noms")
        nullableListOfScreenScraperGenreNameAdapter.toJson(writer, value_.names)
        writer.endObject()
    }
}
