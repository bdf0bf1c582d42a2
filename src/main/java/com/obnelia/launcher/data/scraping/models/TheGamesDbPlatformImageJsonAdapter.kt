/*
 * Converts one TheGamesDB platform image JSON object to and from TheGamesDbPlatformImage. fromJson
 * reads the fields by name and uses a bit mask to note whether resolution was present. If it was,
 * the object is built directly; if not, a cached reflective constructor fills in the default.
 * toJson writes the four fields back in a fixed order. The only mutable state is the cached
 * constructor.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TheGamesDbPlatformImageJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TheGamesDbPlatformImage>() {
    /**
     * The position of each name here is the index selectName returns, so reordering this list
     * breaks the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "filename",
        "resolution")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "resolution")

    @Volatile
    private var constructorRef: Constructor<TheGamesDbPlatformImage>? = null

    override fun toString(): String = buildString(45) {
        append("GeneratedJsonAdapter(").append("TheGamesDbPlatformImage").append(')') }

    override fun fromJson(reader: JsonReader): TheGamesDbPlatformImage {
        var id: Int? = null
        var type: String? = null
        var filename: String? = null
        var resolution: String? = null
        // All bits start set. Bit 3 (0x8) stands for resolution, the fourth constructor parameter,
        // and is cleared once that key is read; a bit left set tells the constructor to use the
        // default.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped along with their values, and a repeated key
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                // A present but null required field throws here, while an absent one throws only
                // after the object ends.
                0 -> id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                    "type", reader)
                2 -> filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
                    "filename", reader)
                3 -> {
                    resolution = nullableStringAdapter.fromJson(reader)
                    // This is cleared even for a JSON null, so an explicit null is kept rather
                    // than replaced by the default.
                    mask = mask and 0xfffffff7.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For example, {"id":1,"type":"boxart","filename":"a.png"} leaves mask at -1 and takes the
        // reflective branch, while adding "resolution":null gives 0xfffffff7 and the direct call.
        if (mask == 0xfffffff7.toInt()) {
            return TheGamesDbPlatformImage(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                type = type ?: throw Util.missingProperty("type", "type", reader),
                filename = filename ?: throw Util.missingProperty("filename", "filename",
                    reader),
                resolution = resolution
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
                TheGamesDbPlatformImage::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // The mask makes the constructor ignore the local null resolution and apply the
            // default instead.
            return localConstructor.newInstance( id ?: throw Util.missingProperty("id", "id",
                        reader), type ?: throw Util.missingProperty("type", "type", reader),
                filename ?: throw Util.missingProperty("filename", "filename", reader),
                resolution, mask, /* DefaultConstructorMarker */ null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: TheGamesDbPlatformImage?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("filename")
        stringAdapter.toJson(writer, value_.filename)
        // resolution is always named, and whether a null value is written out depends on the
        // writer's serializeNulls setting.
        writer.name("resolution")
        nullableStringAdapter.toJson(writer, value_.resolution)
        writer.endObject()
    }
}
