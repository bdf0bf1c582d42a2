/*
 * Converts ScreenScraperGenreName to and from JSON with Moshi, mapping "langue" to language.
 * fromJson clears one mask bit per field it sees and uses the plain constructor only when both
 * were present, otherwise a cached reflective defaults constructor; toJson always writes both keys
 * and requires a non-null value.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperGenreNameJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenScraperGenreName>() {
    private val options: JsonReader.Options = JsonReader.Options.of("langue", "text")

    /**
     * One nullable adapter serves both fields, so an explicit JSON null is accepted for either.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "language")

    @Volatile
    private var constructorRef: Constructor<ScreenScraperGenreName>? = null

    override fun toString(): String = buildString(44) { append("GeneratedJsonAdapter(ScreenScraperGenreName)") }

    override fun fromJson(reader: JsonReader): ScreenScraperGenreName {
        reader.beginObject()
        var language: String? = null
        var text: String? = null
        // Bits stay set for parameters that were absent and keep their default value
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    // Bit 0 tracks language and bit 1 tracks text; a present key clears its bit
                    // even when its value is null.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    text = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: with only "text" present the mask is 0xfffffffd, so the reflective path runs
        // with bit 0 set and language takes its default; both defaults are null, so either path
        // yields the same values.
        if (mask0 == 0xfffffffc.toInt()) {
            return ScreenScraperGenreName(language = language, text = text)
        }
        val localConstructor = this.constructorRef ?: ScreenScraperGenreName::class.java.getDeclaredConstructor(
            String::class.java,
            String::class.java,
            Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
        return localConstructor.newInstance(language, text, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: ScreenScraperGenreName?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("langue")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("text")
        nullableStringAdapter.toJson(writer, value_.text)
        writer.endObject()
    }
}
