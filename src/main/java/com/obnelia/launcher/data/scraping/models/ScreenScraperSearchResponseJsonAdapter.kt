/*
 * Converts ScreenScraperSearchResponse to and from JSON, passing the inner "response" object to
 * the ScreenScraperSearchData adapter obtained from Moshi. The single property has no default, so
 * reading needs no mask and always calls the constructor directly. A missing or null "response"
 * yields null.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScreenScraperSearchResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScreenScraperSearchResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("response")

  private val nullableScreenScraperSearchDataAdapter: JsonAdapter<ScreenScraperSearchData?> =
      moshi.adapter(ScreenScraperSearchData::class.java, emptySet(), "response")

  /**
   * 49 is 21 prefix characters plus 27 for the class name plus 1 closing parenthesis.
   */
  override fun toString(): String = buildString(49) {
      append("GeneratedJsonAdapter(").append("ScreenScraperSearchResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ScreenScraperSearchResponse {
    var response: ScreenScraperSearchData? = null
    reader.beginObject()
    // Other keys are skipped, and if "response" appears more than once the last value wins.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          response = nullableScreenScraperSearchDataAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ScreenScraperSearchResponse(
        response = response
    )
  }

  override fun toJson(writer: JsonWriter, value: ScreenScraperSearchResponse?) {
    // Writing a null root is refused, so use nullSafe() for nullable values.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("response")
    nullableScreenScraperSearchDataAdapter.toJson(writer, value.response)
    writer.endObject()
  }
}
