/*
 * Converts TheGamesDB's inner data block between JSON and TheGamesDbGamesData. It holds a required
 * count and an optional list of games, and it delegates each game to the TheGamesDbGame adapter
 * that Moshi resolves. No parameter has a default, so fromJson always calls the constructor
 * directly.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class TheGamesDbGamesDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TheGamesDbGamesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("count", "games")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

  private val nullableListOfTheGamesDbGameAdapter: JsonAdapter<List<TheGamesDbGame>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, TheGamesDbGame::class.java),
      emptySet(), "games")

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TheGamesDbGamesData").append(')') }

  public override fun fromJson(reader: JsonReader): TheGamesDbGamesData {
    var count: Int? = null
    var games: List<TheGamesDbGame>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A null count is rejected here, and an absent count is rejected after the loop by
          // missingProperty.
          count = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("count", "count", reader)
        }
        // An absent "games" and an explicit null both leave games as null; there is no mask to
        // tell them apart.
        1 -> games = nullableListOfTheGamesDbGameAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return TheGamesDbGamesData(
        count = count ?: throw Util.missingProperty("count", "count", reader),
        games = games
    )
  }

  /**
   * A null value throws at once, so callers that need null output must use nullSafe().
   */
  public override fun toJson(writer: JsonWriter, value: TheGamesDbGamesData?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("count")
    intAdapter.toJson(writer, value.count)
    writer.name("games")
    nullableListOfTheGamesDbGameAdapter.toJson(writer, value.games)
    writer.endObject()
  }
}
