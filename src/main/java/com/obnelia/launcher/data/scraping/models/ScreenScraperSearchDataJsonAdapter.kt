/*
 * Converts ScreenScraperSearchData to and from JSON with Moshi. Reading walks the object once,
 * hands each known key to the nested adapter for its type, and skips unknown keys. It also records
 * in a bit mask which keys appeared. That mask then picks between the plain constructor and a
 * cached constructor that fills in defaults. Writing emits both keys in a fixed order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperSearchDataJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScreenScraperSearchData>() {
  /**
   * Index order here must match the when branches in fromJson: "ssuser" is 0 and "jeux" is 1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("ssuser", "jeux")

  private val nullableScreenScraperUserAdapter: JsonAdapter<ScreenScraperUser?> =
      moshi.adapter(ScreenScraperUser::class.java, emptySet(), "user")

  private val nullableListOfScreenScraperGameBasicAdapter:
      JsonAdapter<List<ScreenScraperGameBasic>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, ScreenScraperGameBasic::class.java),
      emptySet(), "games")

  /**
   * Looked up by reflection on first use and then reused. Volatile makes a value stored by one
   * thread visible to the others, and a race between threads only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<ScreenScraperSearchData>? = null

  /**
   * Capacity 45 is the exact length: 21 for the prefix, 23 for the class name and 1 for the
   * closing parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("ScreenScraperSearchData").append(')')
  }

  override fun fromJson(reader: JsonReader): ScreenScraperSearchData {
    var user: ScreenScraperUser? = null
    var games: List<ScreenScraperGameBasic>? = null
    // Starts with every bit set. Bit 0 is cleared once "ssuser" is read and bit 1 once "jeux" is
    // read, even when the value read is null. A repeated key overwrites the earlier value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          user = nullableScreenScraperUserAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          games = nullableListOfScreenScraperGameBasicAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys are consumed so the loop can move on to the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffc means both bits were cleared, so both keys were present and no default is needed.
    return if (mask0 == 0xfffffffc.toInt()) {
      // All parameters have defaults, call the constructor with just the arguments which have
      // non-trivial values.
      @Suppress("UNCHECKED_CAST")
      ScreenScraperSearchData(
          user = user,
          games = games
      )
    } else {
      // Some key was missing, so this uses the Kotlin constructor that takes a mask and a marker
      // and fills each parameter whose bit is still set with its default. For example, with only
      // "ssuser" present the mask is 0xfffffffe, so games defaults to null.
      val localConstructor: Constructor<ScreenScraperSearchData> = this.constructorRef ?:
          ScreenScraperSearchData::class.java.getDeclaredConstructor(ScreenScraperUser::class.java,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it
      }
      // The trailing null fills the marker parameter.
      localConstructor.newInstance(
          user,
          games,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value: ScreenScraperSearchData?) {
    // A null root is refused rather than written. Callers that want a JSON null must wrap the
    // adapter with nullSafe().
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Both names are written every time, in the same order as options, and null values are passed
    // on to the nested adapters.
    writer.name("ssuser")
    nullableScreenScraperUserAdapter.toJson(writer, value.user)
    writer.name("jeux")
    nullableListOfScreenScraperGameBasicAdapter.toJson(writer, value.games)
    writer.endObject()
  }
}
