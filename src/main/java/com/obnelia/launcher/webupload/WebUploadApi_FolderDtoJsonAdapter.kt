/*
 * Converts WebUploadApi.FolderDto to and from a JSON object with two required string fields, id
 * and label, which share one String adapter. fromJson collects each field while scanning names in
 * any order and skips unknown ones. It builds the DTO only after the object closes. toJson always
 * writes id, then label.
 */
package com.obnelia.launcher.webupload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class WebUploadApi_FolderDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebUploadApi.FolderDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("id", "label")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id"
      )

  public override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("WebUploadApi.FolderDto").append(')') }

  /**
   * Example: {"label":"A","x":1,"id":"b"} yields FolderDto(id = "b", label = "A"). If id is
   * absent, missingProperty throws; if id is null, unexpectedNull throws.
   */
  public override fun fromJson(reader: JsonReader): WebUploadApi.FolderDto {
    var id: String? = null
    var label: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
            label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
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
    return WebUploadApi.FolderDto(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WebUploadApi.FolderDto?) {
    // A null value is rejected, so writing null needs the adapter wrapped with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.endObject()
  }
}
