/*
 * Converts GridImage objects to and from JSON objects with eight keys, passing each value to a
 * Moshi adapter fetched once when this adapter is built. fromJson reads keys in any order and
 * skips unknown ones. It rejects null or missing required values, and records in a bit mask which
 * of author, style and notes were seen. That mask chooses between a direct constructor call and a
 * reflectively found constructor that fills in defaults, cached in constructorRef after its first
 * lookup. toJson writes all eight keys in a fixed order and refuses a null object.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for [GridImage], in the shape of a
 * `moshi-kotlin-codegen` generated adapter.
 */
class GridImageJsonAdapter(moshi: Moshi) : JsonAdapter<GridImage>() {

    /**
     * Key order here fixes the indices selectName returns, so entries must stay aligned with the
     * when branches in fromJson; inserting a name shifts every later index and misroutes values.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id",
        "url",
        "thumb",
        "width",
        "height",
        "author",
        "style",
        "notes",
    )

    /**
     * Shared by id, width and height; the "id" label passed here does not tie it to that one key.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "id",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "url",
    )

    /**
     * Typed as nullable, so a JSON null for author is accepted rather than rejected like the
     * required fields.
     */
    private val nullableAuthorAdapter: JsonAdapter<Author?> = moshi.adapter(
        Author::class.java,
        emptySet(),
        "author",
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "style",
    )

    @Volatile
    private var constructorRef: Constructor<GridImage>? = null

    override fun toString(): String = "GeneratedJsonAdapter(GridImage)"

    override fun fromJson(reader: JsonReader): GridImage {
        var id: Int? = null
        var url: String? = null
        var thumb: String? = null
        var width: Int? = null
        var height: Int? = null
        var author: Author? = null
        var style: String? = null
        var notes: String? = null
        // Starts with every bit set; reading author, style or notes clears bit 5, 6 or 7, matching
        // those parameters' positions in the constructor.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are dropped, name and value together, so extra JSON fields
                    // never fail the parse.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A present but null required value fails here with unexpectedNull; an absent
                    // one fails later with missingProperty.
                    id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                }
                1 -> {
                    url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                }
                2 -> {
                    thumb = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumb", "thumb", reader)
                }
                3 -> {
                    width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                }
                4 -> {
                    height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
                }
                5 -> {
                    author = nullableAuthorAdapter.fromJson(reader)
                    // Clearing bit 5 (0x20) marks author as supplied even when its value was null,
                    // so an explicit null replaces the default.
                    mask = mask and 0xFFFFFFDF.toInt()
                }
                6 -> {
                    style = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFFBF.toInt()
                }
                7 -> {
                    notes = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0xFFFFFF7F.toInt()
                }
            }
        }
        reader.endObject()
        // All fields with defaults were present: call the primary constructor directly.
        if (mask == 0xFFFFFF1F.toInt()) {
            // 0xFFFFFF1F is -1 with bits 5, 6 and 7 cleared, so this branch runs only when all
            // three optional keys appeared; JSON with only author leaves mask at 0xFFFFFFDF and
            // goes to the reflective path.
            val idPrim = id ?: throw Util.missingProperty("id", "id", reader)
            val urlNN = url ?: throw Util.missingProperty("url", "url", reader)
            val thumbNN = thumb ?: throw Util.missingProperty("thumb", "thumb", reader)
            val widthPrim = width ?: throw Util.missingProperty("width", "width", reader)
            val heightPrim = height ?: throw Util.missingProperty("height", "height", reader)
            return GridImage(
                id = idPrim,
                url = urlNN,
                thumb = thumbNN,
                width = widthPrim,
                height = heightPrim,
                author = author,
                style = style,
                notes = notes,
            )
        }
        // Looks up the constructor taking the eight property types plus an Int mask and a
        // DefaultConstructorMarker; a set bit in that mask makes it use the default for the
        // parameter at that index.
        val localConstructor: Constructor<GridImage> = this.constructorRef ?: GridImage::class.java
            .getDeclaredConstructor(
                Int::class.javaPrimitiveType,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Author::class.java,
                String::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            .also { this.constructorRef = it }
        // The mask tells the constructor which defaults to apply, and the trailing null fills the
        // marker slot, which only singles out this overload.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            url ?: throw Util.missingProperty("url", "url", reader),
            thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
            width ?: throw Util.missingProperty("width", "width", reader),
            height ?: throw Util.missingProperty("height", "height", reader),
            author,
            style,
            notes,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value_: GridImage?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Keys go out in the same order as options; null optional values are still handed to their
        // adapters, and the writer's serializeNulls setting decides whether those pairs appear.
        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value_.id)
        writer.name("url")
        stringAdapter.toJson(writer, value_.url)
        writer.name("thumb")
        stringAdapter.toJson(writer, value_.thumb)
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        writer.name("author")
        nullableAuthorAdapter.toJson(writer, value_.author)
        writer.name("style")
        nullableStringAdapter.toJson(writer, value_.style)
        writer.name("notes")
        nullableStringAdapter.toJson(writer, value_.notes)
        writer.endObject()
    }
}
