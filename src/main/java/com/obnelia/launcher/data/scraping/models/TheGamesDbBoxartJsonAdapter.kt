/*
 * Converts TheGamesDbBoxart to and from a JSON object with id, type, side, filename and
 * resolution. fromJson collects each key into a nullable local and rejects a required field that
 * is null or missing. It also tracks in a bit mask whether resolution was seen, so that the class
 * default applies when resolution is absent. With resolution present, the primary constructor is
 * called directly. Otherwise a reflective constructor that also takes the mask is looked up once
 * and cached in constructorRef. toJson always writes all five keys in the same order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TheGamesDbBoxartJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TheGamesDbBoxart>() {
    /**
     * Indices 0 to 4 here are what fromJson's when branches switch on, so reordering these names
     * without the branches would send values to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "side",
            "filename", "resolution")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    /**
     * This single adapter serves type, side and filename alike. Its non-null result type is why a
     * JSON null for any of them is rejected.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "resolution")

    /**
     * Volatile makes a constructor cached by one thread visible to the others. Two threads racing
     * only repeat the lookup and store equivalent Constructor objects.
     */
    @Volatile
    private var constructorRef: Constructor<TheGamesDbBoxart>? = null

    override fun toString(): String = buildString(38) {
            append("GeneratedJsonAdapter(").append("TheGamesDbBoxart").append(')') }

    override fun fromJson(reader: JsonReader): TheGamesDbBoxart {
        var id: Int? = null
        var type: String? = null
        var side: String? = null
        var filename: String? = null
        var resolution: String? = null
        // All bits set means every parameter with a default counts as absent. Bit 4 (0x10) stands
        // for resolution, the fifth parameter. Seeing resolution turns -1 into 0xffffffef.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                            reader)
                }
                1 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                            "type", reader)
                }
                2 -> {
                    side = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("side",
                            "side", reader)
                }
                3 -> {
                    filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
                            "filename", reader)
                }
                4 -> {
                    resolution = nullableStringAdapter.fromJson(reader)
                    // $mask = $mask and 0x10.inv()
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The mask equals 0xffffffef exactly when the resolution key appeared, because no other
        // branch touches it.
        if (mask0 == 0xffffffef.toInt()) {
            // All parameters with default values are present, use the primary constructor.
            return TheGamesDbBoxart(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                side = side ?: throw Util.missingProperty("side", "side", reader),
                filename = filename ?: throw Util.missingProperty("filename", "filename", reader),
                resolution = resolution,
            )
        } else {
            // At least one parameter with a default value is missing, use the (all-args) synthetic
            // constructor.
            val localConstructor: Constructor<TheGamesDbBoxart> =
                this.constructorRef ?:
                        TheGamesDbBoxart::class.java.getDeclaredConstructor(Int::class.java,
                        String::class.java, String::class.java, String::class.java, String::class.java,
                        Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef =
                        it }
            // For each parameter whose bit is still set, the Kotlin default-arguments constructor
            // uses that parameter's default and ignores the value passed, so the null resolution
            // here is replaced. Missing required fields still throw before the constructor is
            // called.
            return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                type ?: throw Util.missingProperty("type", "type", reader),
                side ?: throw Util.missingProperty("side", "side", reader),
                filename ?: throw Util.missingProperty("filename", "filename", reader),
                resolution,
                mask0,
                /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: TheGamesDbBoxart?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("side")
        stringAdapter.toJson(writer, value_.side)
        writer.name("filename")
        stringAdapter.toJson(writer, value_.filename)
        writer.name("resolution")
        nullableStringAdapter.toJson(writer, value_.resolution)
        writer.endObject()
    }
}
