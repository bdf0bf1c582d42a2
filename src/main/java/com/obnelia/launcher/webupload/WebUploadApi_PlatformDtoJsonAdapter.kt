/*
 * Converts PlatformDto to and from a JSON object with the keys id, name, gameCount and writable,
 * using Moshi's String, Int and Boolean adapters. fromJson gathers each key into a nullable local
 * and builds the DTO only after the object closes, so keys may arrive in any order. toJson always
 * writes all four keys in one fixed order.
 */
package com.obnelia.launcher.webupload

import com.obnelia.launcher.webupload.WebUploadApi.PlatformDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class WebUploadApi_PlatformDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<PlatformDto>() {
  /**
   * selectName returns the index of a key in this list, so 0 is id and 3 is writable; reordering
   * these strings without changing the when branches would put values into the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "name", "gameCount",
      "writable")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "gameCount")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
      emptySet(), "writable")

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("WebUploadApi.PlatformDto").append(')')
    }

  override fun fromJson(reader: JsonReader): PlatformDto {
    var id: String? = null
    var name: String? = null
    var gameCount: Int? = null
    var writable: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null fails here with unexpectedNull, while an absent key is only caught
        // by missingProperty after endObject.
        0 -> id = stringAdapter.fromJson(reader) ?: throw unexpectedNull("id", "id", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)
        2 -> gameCount = intAdapter.fromJson(reader) ?: throw unexpectedNull("gameCount",
            "gameCount", reader)
        3 -> writable = booleanAdapter.fromJson(reader) ?: throw unexpectedNull("writable",
            "writable", reader)
        -1 -> {
          // Unknown keys are skipped together with their whole value, so extra fields in the input
          // do not break parsing.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If a key appeared twice, the later value wins, because each branch simply overwrites its
    // local.
    return PlatformDto(
        id = id ?: throw missingProperty("id", "id", reader),
        name = name ?: throw missingProperty("name", "name", reader),
        gameCount = gameCount ?: throw missingProperty("gameCount", "gameCount", reader),
        writable = writable ?: throw missingProperty("writable", "writable", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: PlatformDto?) {
    // A null value is refused rather than written as JSON null; callers that need null output wrap
    // this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("gameCount")
    intAdapter.toJson(writer, value_.gameCount)
    writer.name("writable")
    booleanAdapter.toJson(writer, value_.writable)
    writer.endObject()
  }
}
