/*
 * Reads and writes HeroImage as a JSON object of eight keys, with each value handled by a Moshi
 * adapter fetched when this adapter is built. During fromJson, unknown keys are skipped and
 * required keys must be present and non-null. A bit mask tracks which of the null-defaulted
 * author, style and notes keys appeared. The mask decides whether HeroImage is built by a plain
 * constructor call or through a reflectively located overload that applies defaults, the latter
 * cached in constructorRef. toJson emits every key in the order options lists them and throws on a
 * null HeroImage.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Moshi JSON adapter for [HeroImage], in the shape of a
 * `moshi-kotlin-codegen` generated adapter.
 */
class HeroImageJsonAdapter(moshi: Moshi) : JsonAdapter<HeroImage>() {

    /**
     * selectName returns the position of a matched key in this list, and fromJson's when branches
     * depend on exactly this order, so adding or moving a name means renumbering those branches.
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
     * One adapter serves id, width and height; the "id" label does not restrict it to that key.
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
     * Nullable type, so a JSON null for author is kept instead of raising unexpectedNull.
     */
    private val nullableAuthorAdapter: JsonAdapter<Author?> = moshi.adapter(
        Author::class.java,
        emptySet(),
        "author",
    )

    /**
     * Used for both style and notes, each of which may be null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "style",
    )

    @Volatile
    private var constructorRef: Constructor<HeroImage>? = null

    override fun toString(): String = "GeneratedJsonAdapter(HeroImage)"

    override fun fromJson(reader: JsonReader): HeroImage {
        var id: Int? = null
        var url: String? = null
        var thumb: String? = null
        var width: Int? = null
        var height: Int? = null
        var author: Author? = null
        var style: String? = null
        var notes: String? = null
        // All bits set initially; bits 5, 6 and 7 correspond to author, style and notes, the sixth
        // to eighth constructor parameters.
        var mask: Int = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Both the unmatched name and its value are consumed, so unrecognised keys are
                    // ignored without error.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A null here throws unexpectedNull at once, while a key never seen is
                    // reported by missingProperty after the object ends.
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
                    // Clears bit 5 (0x20) whether or not author is null; since HeroImage defaults
                    // author to null, explicit null and absence give the same value but take
                    // different construction paths.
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
        // If every field with a default (author, style, notes) was present,
        // call the primary constructor directly. Otherwise fall back to the
        // synthetic DefaultConstructorMarker overload so defaults apply to
        // the fields absent from the JSON.
        if (mask == 0xFFFFFF1F.toInt()) {
            // 0xFFFFFF1F equals -1 minus 0x20, 0x40 and 0x80; with only style present, mask is
            // 0xFFFFFFBF and this branch is skipped.
            val idPrim = id ?: throw Util.missingProperty("id", "id", reader)
            val urlNN = url ?: throw Util.missingProperty("url", "url", reader)
            val thumbNN = thumb ?: throw Util.missingProperty("thumb", "thumb", reader)
            val widthPrim = width ?: throw Util.missingProperty("width", "width", reader)
            val heightPrim = height ?: throw Util.missingProperty("height", "height", reader)
            return HeroImage(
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
        // Signature is the eight property types plus an Int mask and a DefaultConstructorMarker;
        // each bit still set in the mask makes that overload use the default for the parameter at
        // the same index.
        val localConstructor: Constructor<HeroImage> = this.constructorRef ?: HeroImage::class.java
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
        // Required values are still checked here, so a missing id fails even on this path; the
        // final null fills the marker slot, which carries no value.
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

    override fun toJson(writer: JsonWriter, value_: HeroImage?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Keys are written in options order; null author, style or notes still reach their
        // adapters, and the writer's serializeNulls setting decides whether those pairs are
        // emitted.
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
