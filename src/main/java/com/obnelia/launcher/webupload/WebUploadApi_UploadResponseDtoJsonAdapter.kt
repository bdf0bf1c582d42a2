/*
 * Reads and writes UploadResponseDto as a JSON object with the single key results, whose value is
 * a list of UploadResultDto. The list adapter comes from Moshi by parameterized type, so each
 * element goes through whatever adapter Moshi resolves for UploadResultDto.
 */
package com.obnelia.launcher.webupload

import com.obnelia.launcher.webupload.WebUploadApi.UploadResponseDto
import com.obnelia.launcher.webupload.WebUploadApi.UploadResultDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class WebUploadApi_UploadResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UploadResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("results")

  /**
   * Types.newParameterizedType hands Moshi the full List<UploadResultDto> type, so the element
   * type is not lost to erasure.
   */
  private val listOfUploadResultDtoAdapter: JsonAdapter<List<UploadResultDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      UploadResultDto::class.java), emptySet(), "results")

  override fun toString(): String = buildString(52) {
      append("GeneratedJsonAdapter(").append("WebUploadApi.UploadResponseDto").append(')')
    }

  override fun fromJson(reader: JsonReader): UploadResponseDto {
    var results: List<UploadResultDto>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null results value fails at once; an empty array [] is accepted and gives an empty
        // list.
        0 -> results = listOfUploadResultDtoAdapter.fromJson(reader)
        ?: throw unexpectedNull("results", "results", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An object without results, such as {}, throws missingProperty here, after the whole object
    // has been consumed.
    return UploadResponseDto(
        results = results ?: throw missingProperty("results", "results", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: UploadResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("results")
    listOfUploadResultDtoAdapter.toJson(writer, value_.results)
    writer.endObject()
  }
}
