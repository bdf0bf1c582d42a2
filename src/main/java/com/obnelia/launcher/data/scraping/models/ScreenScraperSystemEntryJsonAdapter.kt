/*
 * Converts ScreenScraperSystemEntry to and from JSON with Moshi. fromJson reads keys in any order,
 * passes each known one to the adapter for its type, and skips the rest. It tracks in a bit mask
 * which of the three keys appeared. When all three appeared the constructor is called directly,
 * and otherwise a reflectively found constructor fills the missing ones with their defaults.
 * toJson always writes the three keys in option order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperSystemEntryJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScreenScraperSystemEntry>() {
  /**
   * Positions 0, 1 and 2 here are the branch numbers in fromJson, so reordering these names means
   * reordering the branches and mask bits too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "noms", "medias")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  private val nullableScreenScraperSystemNamesAdapter: JsonAdapter<ScreenScraperSystemNames?> =
      moshi.adapter(ScreenScraperSystemNames::class.java, emptySet(), "names")

  private val nullableListOfScreenScraperMediaAdapter: JsonAdapter<List<ScreenScraperMedia>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ScreenScraperMedia::class.java),
      emptySet(), "medias")

  /**
   * Cached after the first read that lacks a key, so reflection runs once per adapter. Volatile
   * publishes the cached value across threads.
   */
  @Volatile
  private var constructorRef: Constructor<ScreenScraperSystemEntry>? = null

  /**
   * 46 is 21 prefix characters plus 24 for the class name plus 1.
   */
  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ScreenScraperSystemEntry").append(')')
  }

  override fun fromJson(reader: JsonReader): ScreenScraperSystemEntry {
    var id: String? = null
    var names: ScreenScraperSystemNames? = null
    var medias: List<ScreenScraperMedia>? = null
    // Bits 0, 1 and 2 stand for "id", "noms" and "medias". Each bit is cleared when its key is
    // read, even when the value is null, and a repeated key overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          names = nullableScreenScraperSystemNamesAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          medias = nullableListOfScreenScraperMediaAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value keeps the reader positioned at the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff8 has the low three bits clear, so every key was present and all arguments are
    // explicit.
    return if (mask0 == 0xfffffff8.toInt()) {
      // All parameters have defaults, call the constructor with just the arguments which have
      // non-trivial values.
      @Suppress("UNCHECKED_CAST")
      ScreenScraperSystemEntry(
          id = id,
          names = names,
          medias = medias
      )
    } else {
      // For example, JSON with only "id" and "medias" leaves the mask at 0xfffffffa. Bit 1 is
      // still set, so the constructor gives names its default of null.
      val localConstructor: Constructor<ScreenScraperSystemEntry> = this.constructorRef ?:
          ScreenScraperSystemEntry::class.java.getDeclaredConstructor(String::class.java,
          ScreenScraperSystemNames::class.java, List::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      // Arguments follow the declared constructor's parameter order, with the mask and then null
      // for the marker at the end.
      localConstructor.newInstance(
          id,
          names,
          medias,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ScreenScraperSystemEntry?) {
    // Null values are rejected, so wrap the adapter with nullSafe() to allow them.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Every key is written even when its value is null, in the same order as options.
    writer.name("id")
    nullableStringAdapter.toJson(writer, value.id)
    writer.name("noms")
    nullableScreenScraperSystemNamesAdapter.toJson(writer, value.names)
    writer.name("medias")
    nullableListOfScreenScraperMediaAdapter.toJson(writer, value.medias)
    writer.endObject()
  }
}
