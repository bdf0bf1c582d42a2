/*
 * Reads and writes WebUploadApi.ErrorDto as a JSON object with one string field, error. Parsing
 * loops over the object's names and stores the value when the name matches. It skips any other
 * name and builds the DTO only after endObject. Writing emits the same single field.
 */
package com.obnelia.launcher.webupload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class WebUploadApi_ErrorDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebUploadApi.ErrorDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "error")

  public override fun toString(): String = buildString(43) {
      append("GeneratedJsonAdapter(").append("WebUploadApi.ErrorDto").append(')') }

  public override fun fromJson(reader: JsonReader): WebUploadApi.ErrorDto {
    var error: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the index into options (0 for error), or -1 for a name that is not
      // listed.
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null for error throws here rather than leaving the field unset; a missing key
            // throws later, when the DTO is built.
            error = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("error", "error",
                reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return WebUploadApi.ErrorDto(
        error = error ?: throw Util.missingProperty("error", "error", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WebUploadApi.ErrorDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    stringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
