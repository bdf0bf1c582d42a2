/*
 * Converts ScreenScraperSystem objects to and from JSON objects with the keys "id" and "text",
 * where "text" maps to the name property. fromJson reads the keys in any order and skips unknown
 * ones. A bit mask records whether "text" appeared. That mask decides between the plain
 * constructor and a defaults constructor, which is looked up by reflection and then cached in
 * constructorRef. toJson writes both keys in a fixed order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperSystemJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScreenScraperSystem>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "text")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  /**
   * Filled lazily on the first parse that needs the defaults constructor. Concurrent first calls
   * may each do the lookup, and any one of the results is stored.
   */
  @Volatile
  private var constructorRef: Constructor<ScreenScraperSystem>? = null

  /**
   * The capacity 41 is the exact length of the text that is built.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("ScreenScraperSystem").append(')') }

  override fun fromJson(reader: JsonReader): ScreenScraperSystem {
    var id: String? = null
    var name: String? = null
    // Starts with every bit set, and only bit 1 (name) is ever cleared. Example: {"id":"7"} leaves
    // the mask at -1, while {"id":"7","text":null} yields 0xfffffffd.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // A JSON null for "id" fails here. An absent "id" fails later with missingProperty. If a
          // key repeats, the later value overwrites the earlier one.
          id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
              reader)
        }
        1 -> {
          name = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
      }
    }
    reader.endObject()
    // True only when "text" was present, even as null, so name gets the parsed value. Otherwise
    // the mask goes to the defaults constructor, which fills name from its declared default.
    if (mask == 0xfffffffd.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScreenScraperSystem(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        name = name
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ScreenScraperSystem> =
          this.constructorRef ?:
          ScreenScraperSystem::class.java.getDeclaredConstructor(String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          name,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ScreenScraperSystem?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("text")
    nullableStringAdapter.toJson(writer, value_.name)
    writer.endObject()
  }
}
