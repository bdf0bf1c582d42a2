/*
 * Converts a JSON object with "base_url" and "data" keys to and from TheGamesDbBoxartInclude. Each
 * field is handled by a Moshi adapter that is obtained once, when this adapter is constructed.
 * Reading walks the object's names against a prebuilt options table: base_url is required and must
 * not be null, while data may be null or absent. Writing emits both keys in a fixed order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class TheGamesDbBoxartIncludeJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TheGamesDbBoxartInclude>() {
    /**
     * The position of each name here is the index that fromJson's branches match on: 0 is base_url
     * and 1 is data, so the two must be reordered together.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("base_url", "data")

    private val theGamesDbBaseUrlsAdapter: JsonAdapter<TheGamesDbBaseUrls> =
            moshi.adapter(TheGamesDbBaseUrls::class.java, emptySet(), "baseUrl")

    private val nullableMapOfStringListOfTheGamesDbBoxartAdapter:
            JsonAdapter<Map<String, List<TheGamesDbBoxart>>?> = moshi.adapter(Types.newParameterizedType(Map::class.java,
            String::class.java, Types.newParameterizedType(List::class.java, TheGamesDbBoxart::class.java)),
            emptySet(), "data")

    override fun toString(): String = buildString(45) {
            append("GeneratedJsonAdapter(").append("TheGamesDbBoxartInclude").append(')') }

    override fun fromJson(reader: JsonReader): TheGamesDbBoxartInclude {
        var baseUrl: TheGamesDbBaseUrls? = null
        var `data`: Map<String, List<TheGamesDbBoxart>>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for base_url fails at once instead of being kept until
                    // the object ends.
                    baseUrl = theGamesDbBaseUrlsAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("baseUrl", "base_url", reader)
                }
                // A JSON null or a missing key both leave data as null, which the constructor
                // accepts.
                1 -> `data` = nullableMapOfStringListOfTheGamesDbBoxartAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed, so that an unknown key and its whole value, even a
                    // nested object, are consumed and parsing stays aligned.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // This check runs only after the whole object has been read, so a missing base_url fails
        // here even when the other keys were valid.
        return TheGamesDbBoxartInclude(
            baseUrl = baseUrl ?: throw Util.missingProperty("baseUrl", "base_url", reader),
            `data` = `data`,
        )
    }

    override fun toJson(writer: JsonWriter, value_: TheGamesDbBoxartInclude?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("base_url")
        theGamesDbBaseUrlsAdapter.toJson(writer, value_.baseUrl)
        writer.name("data")
        nullableMapOfStringListOfTheGamesDbBoxartAdapter.toJson(writer, value_.`data`)
        writer.endObject()
    }
}
