/*
 * Reads and writes TheGamesDbBaseUrls as a JSON object with six string keys, mapping
 * cropped_center_thumb to croppedCenterThumb. fromJson collects each matched value into a local
 * and skips keys it does not know. Only after endObject does it check that all six were seen. One
 * shared String adapter serves every field. toJson writes the six keys in a fixed order and
 * refuses a null value instead of writing JSON null.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TheGamesDbBaseUrlsJsonAdapter(moshi: Moshi) : JsonAdapter<TheGamesDbBaseUrls>() {
      /**
       * selectName returns the index in this list, so the branches 0 to 5 in fromJson depend on
       * this exact order; for example "thumb" yields 2 and "large" yields 5.
       */
      private val options: JsonReader.Options = JsonReader.Options.of("original", "small", "thumb",
          "cropped_center_thumb", "medium", "large")

      /**
       * All six fields are strings, so this single adapter reads and writes each of them; nulls
       * are handled by the explicit throws in fromJson.
       */
      private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
          emptySet(), "original")

      override fun toString(): String = buildString(40) {
          append("GeneratedJsonAdapter(").append("TheGamesDbBaseUrls").append(')') }

      override fun fromJson(reader: JsonReader): TheGamesDbBaseUrls {
        var original: String? = null
        var small: String? = null
        var thumb: String? = null
        var croppedCenterThumb: String? = null
        var medium: String? = null
        var large: String? = null
        reader.beginObject()
        // A key that appears twice is read both times, and the later value overwrites the earlier
        // one.
        while (reader.hasNext()) {
          when (reader.selectName(options)) {
            // A JSON null for any field fails right away with unexpectedNull naming both the
            // Kotlin and the JSON name, e.g. croppedCenterThumb and cropped_center_thumb.
            0 -> original = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("original", "original", reader)
            1 -> small = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("small",
                "small", reader)
            2 -> thumb = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("thumb",
                "thumb", reader)
            3 -> croppedCenterThumb = stringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("croppedCenterThumb", "cropped_center_thumb", reader)
            4 -> medium = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("medium",
                "medium", reader)
            5 -> large = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("large",
                "large", reader)
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        // Missing keys are checked in argument order, so an object lacking both small and large
        // reports small.
        return TheGamesDbBaseUrls(
            original = original ?: throw Util.missingProperty("original", "original", reader),
            small = small ?: throw Util.missingProperty("small", "small", reader),
            thumb = thumb ?: throw Util.missingProperty("thumb", "thumb", reader),
            croppedCenterThumb = croppedCenterThumb ?: throw
                Util.missingProperty("croppedCenterThumb", "cropped_center_thumb", reader),
            medium = medium ?: throw Util.missingProperty("medium", "medium", reader),
            large = large ?: throw Util.missingProperty("large", "large", reader),
        )
      }

      override fun toJson(writer: JsonWriter, value_: TheGamesDbBaseUrls?) {
        // Callers that need null written must wrap this adapter with nullSafe; without it, a null
        // value throws NullPointerException before anything is written.
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("original")
        stringAdapter.toJson(writer, value_.original)
        writer.name("small")
        stringAdapter.toJson(writer, value_.small)
        writer.name("thumb")
        stringAdapter.toJson(writer, value_.thumb)
        writer.name("cropped_center_thumb")
        stringAdapter.toJson(writer, value_.croppedCenterThumb)
        writer.name("medium")
        stringAdapter.toJson(writer, value_.medium)
        writer.name("large")
        stringAdapter.toJson(writer, value_.large)
        writer.endObject()
      }
    }
