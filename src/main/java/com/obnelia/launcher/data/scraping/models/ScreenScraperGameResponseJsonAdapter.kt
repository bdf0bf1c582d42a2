/*
 * Unwraps and wraps the top-level "response" key of a game lookup, passing its object to the
 * ScreenScraperGameData adapter from Moshi. The property has no default, so no bit mask or
 * reflective constructor is needed.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ScreenScraperGameResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenScraperGameResponse>() {

    private val options: JsonReader.Options = JsonReader.Options.of("response")

    private val nullableScreenScraperGameDataAdapter: JsonAdapter<ScreenScraperGameData?> =
        moshi.adapter(ScreenScraperGameData::class.java, emptySet(), "response")

    override fun toString(): String = "GeneratedJsonAdapter(ScreenScraperGameResponse)"

    /**
     * Unknown keys are skipped; if "response" never appears, the result holds a null response
     * instead of failing.
     */
    override fun fromJson(reader: JsonReader): ScreenScraperGameResponse {
        var response: ScreenScraperGameData? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated "response" key replaces the earlier value, so the last one read wins.
                0 -> { response = nullableScreenScraperGameDataAdapter.fromJson(reader); true }
                -1 -> { reader.skipName(); reader.skipValue(); true }
                else -> true
            }
        }
        reader.endObject()
        return ScreenScraperGameResponse(response = response)
    }

    override fun toJson(writer: JsonWriter, value_: ScreenScraperGameResponse?) {
        // Null is rejected rather than written; wrap this adapter with nullSafe() to write null.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("response"); nullableScreenScraperGameDataAdapter.toJson(writer, value_.response)
        writer.endObject()
    }
}
