/*
 * Converts ScreenScraperSystemsData to and from a JSON object whose only known key, "systemes",
 * holds an array of ScreenScraperSystemEntry values. Parsing the array is left to the list adapter
 * that Moshi builds for that parameterized type. Each element therefore goes through whatever
 * adapter the Moshi instance holds for ScreenScraperSystemEntry. A one-bit mask records whether
 * the key appeared, and it selects either the direct constructor or the cached reflective one.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperSystemsDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScreenScraperSystemsData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("systemes")

  /**
   * Resolved once per adapter from the parameterized type List<ScreenScraperSystemEntry>. A JSON
   * null for the key yields a null list rather than an error.
   */
  private val nullableListOfScreenScraperSystemEntryAdapter:
      JsonAdapter<List<ScreenScraperSystemEntry>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ScreenScraperSystemEntry::class.java), emptySet(), "systems")

  @Volatile
  private var constructorRef: Constructor<ScreenScraperSystemsData>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ScreenScraperSystemsData").append(')') }

  override fun fromJson(reader: JsonReader): ScreenScraperSystemsData {
    var systems: List<ScreenScraperSystemEntry>? = null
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
          systems = nullableListOfScreenScraperSystemEntryAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Only bit 0 matters here. An absent "systemes" leaves the mask at -1, and the reflective call
    // then applies the default, null. That matches the null local, so both paths give the same
    // result.
    if (mask == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScreenScraperSystemsData(
        systems = systems
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ScreenScraperSystemsData> =
          this.constructorRef ?:
          ScreenScraperSystemsData::class.java.getDeclaredConstructor(List::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          systems,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ScreenScraperSystemsData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("systemes")
    nullableListOfScreenScraperSystemEntryAdapter.toJson(writer, value_.systems)
    writer.endObject()
  }
}
