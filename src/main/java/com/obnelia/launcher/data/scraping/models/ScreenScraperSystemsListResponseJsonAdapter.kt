/*
 * Converts the outer API wrapper, a JSON object whose "response" key holds the systems data. The
 * nested object is handed to the adapter the Moshi instance supplies for ScreenScraperSystemsData.
 * Because the response property has no default, no mask or reflective constructor is needed, and
 * the wrapper is always built directly.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScreenScraperSystemsListResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScreenScraperSystemsListResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("response")

  private val nullableScreenScraperSystemsDataAdapter: JsonAdapter<ScreenScraperSystemsData?> =
      moshi.adapter(ScreenScraperSystemsData::class.java, emptySet(), "response")

  /**
   * The capacity 54 is the exact length of the text that is built.
   */
  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("ScreenScraperSystemsListResponse").append(')') }

  override fun fromJson(reader: JsonReader): ScreenScraperSystemsListResponse {
    // Stays null if "response" is missing or is JSON null. The wrapper is still created, so
    // callers must handle a null response.
    var response: ScreenScraperSystemsData? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          response = nullableScreenScraperSystemsDataAdapter.fromJson(reader)
        }
      }
    }
    reader.endObject()
    return ScreenScraperSystemsListResponse(
        response = response
    )
  }

  override fun toJson(writer: JsonWriter, value_: ScreenScraperSystemsListResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("response")
    nullableScreenScraperSystemsDataAdapter.toJson(writer, value_.response)
    writer.endObject()
  }
}
