/*
 * Converts JSON objects with the keys "langue" and "text" into ScreenScraperText and back, for
 * Moshi. fromJson matches names against the options table and reads each value with one shared
 * nullable String adapter. It records in a bit mask which keys appeared. When both keys appeared,
 * it calls the plain constructor. Otherwise it calls Kotlin's default-argument constructor, which
 * is looked up by reflection on first need and then cached. toJson writes both keys in a fixed
 * order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperTextJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ScreenScraperText>() {
  /**
   * selectName returns the position in this list, so the order here must match the when branches
   * in fromJson (0 is "langue", 1 is "text").
   */
  private val options: JsonReader.Options = JsonReader.Options.of("langue",
      "text")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "language")

  /**
   * Filled on first need. Concurrent first calls may each do the lookup and store equivalent
   * constructors.
   */
  @Volatile
  private var constructorRef: Constructor<ScreenScraperText>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ScreenScraperText").append(')') }

  override fun fromJson(reader: JsonReader): ScreenScraperText {
    var language: String? = null
    var text: String? = null
    // All bits set means every property still takes its default. Reading a key clears its bit even
    // when the JSON value is null.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          language = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          text = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // Example: with only "text" present the mask is 0xfffffffd. Bit 0 stays set, so this test
    // fails and language falls back to null.
    if (mask == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScreenScraperText(
          language = language,
          text = text
      )
    }
    // The two extra parameters are the mask, whose set bits select defaults, and a marker slot
    // that receives null.
    val localConstructor: Constructor<ScreenScraperText> = this.constructorRef ?:
        ScreenScraperText::class.java.getDeclaredConstructor(String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        language,
        text,
        mask,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: ScreenScraperText?) {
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
