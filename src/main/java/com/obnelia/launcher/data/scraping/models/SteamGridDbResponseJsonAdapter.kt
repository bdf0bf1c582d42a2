/*
 * Converts SteamGridDbResponse objects to and from a JSON object with "success" and "data" keys,
 * for one element type T fixed at construction. fromJson reads the object in one pass, sending
 * success to a Boolean adapter and data to the adapter resolved from types[0]. It builds the
 * response only after endObject. toJson always writes both keys in the same order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Type

class SteamGridDbResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) :
    JsonAdapter<SteamGridDbResponse<T>>() {
      init {
        // Only types[0] is used by dataAdapter, so any other count of type arguments is rejected
        // here with IllegalArgumentException.
        require(types.size == 1) {
          "TypeVariable mismatch: Expecting ${1} type for generic type variables [${"T"}], but received ${types.size}"
        }
      }

      /**
       * selectName returns the position in this list, so branch 0 means success and 1 means data;
       * reordering the list swaps which adapter reads each value.
       */
      private val options1: JsonReader.Options = JsonReader.Options.of("success", "data")

      private val booleanAdapter: JsonAdapter<Boolean> =
          moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "success")

      private val dataAdapter: JsonAdapter<T?> = moshi.adapter<T?>(types[0], emptySet(), "data")

      public override fun toString(): String = buildString(41) { append("GeneratedJsonAdapter(").append("SteamGridDbResponse").append(')') }

      public override fun fromJson(reader: JsonReader): SteamGridDbResponse<T> {
        var success: Boolean? = null
        var data: T? = null

        reader.beginObject()
        while (reader.hasNext()) {
          when (reader.selectName(options1)) {
            // A JSON null for success fails at once, while a missing success key is only caught
            // after the loop. If a key repeats, the later value wins.
            0 -> success = booleanAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("success", "success", reader)
            // Data may be JSON null or absent; either way it stays null and the response is still
            // built.
            1 -> data = dataAdapter.fromJson(reader)
            -1 -> {
              // Unknown name, skip it.
              reader.skipName()
              reader.skipValue()
            }
          }
        }
        reader.endObject()
        // Example: {"data":[]} reads the whole object, then throws missingProperty for success.
        return SteamGridDbResponse<T>(
            success = success ?: throw Util.missingProperty("success", "success", reader),
            data = data,
        )
      }

      public override fun toJson(writer: JsonWriter, value_: SteamGridDbResponse<T>?) {
        if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_.success)
        writer.name("data")
        dataAdapter.toJson(writer, value_.data)
        writer.endObject()
      }
    }
