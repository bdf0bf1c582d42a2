/*
 * Converts TheGamesDB game objects between JSON and TheGamesDbGame. fromJson reads the eight known
 * names by index and skips unknown ones. It records in a bitmask which of the six optional
 * properties appeared. The mask then picks the plain constructor or the cached defaults
 * constructor. toJson writes all eight names in a fixed order. The shared adapters are reused
 * across properties of the same type, and the cached constructor is the only mutable state.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TheGamesDbGameJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TheGamesDbGame>() {
  /**
   * The indices in this list drive the when branches in fromJson, so reordering the names here
   * requires reordering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "game_title",
      "release_date", "platform", "region_id", "developers", "genres", "publishers")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "gameTitle")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "releaseDate")

  /**
   * One adapter serves both platform and region_id, and one list adapter below serves developers,
   * genres and publishers.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "platform")

  private val nullableListOfIntAdapter: JsonAdapter<List<Int>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Int::class.javaObjectType),
      emptySet(), "developers")

  /**
   * Set on the first fallback to the defaults constructor and reused afterwards; concurrent first
   * calls may each look it up.
   */
  @Volatile
  private var constructorRef: Constructor<TheGamesDbGame>? = null

  public override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("TheGamesDbGame").append(')') }

  public override fun fromJson(reader: JsonReader): TheGamesDbGame {
    var id: Int? = null
    // Bits 2 to 7 stand for releaseDate through publishers, the parameters with defaults. Bits 0
    // and 1 (id, gameTitle) are never cleared, because those two must be supplied.
    var mask0 = -1
    var gameTitle: String? = null
    var releaseDate: String? = null
    var platform: Int? = null
    var regionId: Int? = null
    var developers: List<Int>? = null
    var genres: List<Int>? = null
    var publishers: List<Int>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for a required field fails with unexpectedNull; an absent field fails
          // after the loop with missingProperty.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          gameTitle = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("gameTitle",
              "game_title", reader)
        }
        2 -> {
          // Each optional branch clears its bit even when the value is null, so an explicit null
          // overrides the default.
          releaseDate = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          platform = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          regionId = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          developers = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          genres = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          publishers = nullableListOfIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If all six optional names appear, bits 2–7 of -1 are cleared, leaving 0xffffff03. If only
    // "genres" is missing, bit 6 stays set, giving 0xffffff43, and the defaults path runs.
    if (mask0 == 0xffffff03.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TheGamesDbGame(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        gameTitle = gameTitle ?: throw Util.missingProperty("gameTitle", "game_title", reader),
        releaseDate = releaseDate,
        platform = platform,
        regionId = regionId,
        developers = developers,
        genres = genres,
        publishers = publishers
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") 
      val localConstructor = this.constructorRef ?:
          TheGamesDbGame::class.java.getDeclaredConstructor(Int::class.java, String::class.java,
              String::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
              List::class.java, List::class.java, List::class.java, Int::class.java,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask follows the eight values and precedes a null marker; each set bit makes the
      // constructor use that parameter's default.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          gameTitle ?: throw Util.missingProperty("gameTitle", "game_title", reader),
          releaseDate,
          platform,
          regionId,
          developers,
          genres,
          publishers,
          mask0,
          null
      )
    }
  }

  /**
   * Writes every property, including null ones; whether null-valued names appear in the output
   * depends on the writer's serializeNulls setting.
   */
  public override fun toJson(writer: JsonWriter, value: TheGamesDbGame?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("game_title")
    stringAdapter.toJson(writer, value.gameTitle)
    writer.name("release_date")
    nullableStringAdapter.toJson(writer, value.releaseDate)
    writer.name("platform")
    nullableIntAdapter.toJson(writer, value.platform)
    writer.name("region_id")
    nullableIntAdapter.toJson(writer, value.regionId)
    writer.name("developers")
    nullableListOfIntAdapter.toJson(writer, value.developers)
    writer.name("genres")
    nullableListOfIntAdapter.toJson(writer, value.genres)
    writer.name("publishers")
    nullableListOfIntAdapter.toJson(writer, value.publishers)
    writer.endObject()
  }
}
