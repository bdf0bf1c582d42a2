/*
 * Converts a TheGamesDB images data object to and from TheGamesDbPlatformImagesData, handing
 * base_url and the images map to adapters obtained from Moshi when this adapter is built. fromJson
 * uses a bit mask to record whether count was supplied. When count is absent, it constructs
 * through a cached reflective constructor so that count gets its declared default of 0. toJson
 * writes all three fields in a fixed order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TheGamesDbPlatformImagesDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TheGamesDbPlatformImagesData>() {
    /**
     * Each index returned by selectName must match the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("count", "base_url", "images")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

    private val nullableTheGamesDbBaseUrlsAdapter: JsonAdapter<TheGamesDbBaseUrls?> =
        moshi.adapter(TheGamesDbBaseUrls::class.java, emptySet(), "baseUrl")

    /**
     * The parameterized type asks Moshi for a Map<String, List<TheGamesDbPlatformImage>> adapter,
     * so each list element is read by the adapter Moshi resolves for TheGamesDbPlatformImage.
     */
    private val nullableMapOfStringListOfTheGamesDbPlatformImageAdapter:
            JsonAdapter<Map<String, List<TheGamesDbPlatformImage>>?> = moshi.adapter(
        Types.newParameterizedType(Map::class.java, String::class.java,
            Types.newParameterizedType(List::class.java,
            TheGamesDbPlatformImage::class.java)), emptySet(), "images")

    /**
     * This is filled on the first call that lacks count and then reused.
     */
    @Volatile
    private var constructorRef: Constructor<TheGamesDbPlatformImagesData>? = null

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("TheGamesDbPlatformImagesData").append(')') }

    override fun fromJson(reader: JsonReader): TheGamesDbPlatformImagesData {
        var count: Int = 0
        var baseUrl: TheGamesDbBaseUrls? = null
        var images: Map<String, List<TheGamesDbPlatformImage>>? = null
        // Bit 0 stands for count, the first constructor parameter, and is cleared only when the
        // count key is read.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit null count throws, unlike base_url and images, which accept
                    // null.
                    count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count",
                        reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> baseUrl = nullableTheGamesDbBaseUrlsAdapter.fromJson(reader)
                2 -> images =
                    nullableMapOfStringListOfTheGamesDbPlatformImageAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"count":2,"images":{}} clears bit 0, giving 0xfffffffe and the direct
        // call; without count the mask stays -1 and the reflective path runs.
        if (mask == 0xfffffffe.toInt()) {
            return TheGamesDbPlatformImagesData(
                count = count,
                baseUrl = baseUrl,
                images = images
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                TheGamesDbPlatformImagesData::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    TheGamesDbBaseUrls::class.java,
                    Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    this.constructorRef = it
                }
            // With bit 0 set, the constructor ignores the local count passed here and applies the
            // default of 0.
            return localConstructor.newInstance( count, baseUrl, images, mask,
                /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * A null value throws, so callers needing nullable output wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: TheGamesDbPlatformImagesData?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        intAdapter.toJson(writer, value_.count)
        writer.name("base_url")
        nullableTheGamesDbBaseUrlsAdapter.toJson(writer, value_.baseUrl)
        writer.name("images")
        nullableMapOfStringListOfTheGamesDbPlatformImageAdapter.toJson(writer, value_.images)
        writer.endObject()
    }
}
