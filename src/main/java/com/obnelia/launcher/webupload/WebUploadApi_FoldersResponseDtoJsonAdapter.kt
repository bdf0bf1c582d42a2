/*
 * Converts WebUploadApi.FoldersResponseDto to and from a JSON object with two required lists,
 * folders and extensions. Each list is handled by its own parameterized adapter obtained from the
 * Moshi instance, so every folders element goes through whatever adapter Moshi returns for
 * FolderDto. Names may appear in any order, and unknown names are skipped.
 */
package com.obnelia.launcher.webupload

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class WebUploadApi_FoldersResponseDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<WebUploadApi.FoldersResponseDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("folders", "extensions")

  /**
   * Types.newParameterizedType builds the List<FolderDto> type, so Moshi can resolve an adapter
   * for the list with its element type included.
   */
  private val listOfFolderDtoAdapter: JsonAdapter<List<WebUploadApi.FolderDto>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, WebUploadApi.FolderDto::class.java),
      emptySet(), "folders")

  private val listOfStringAdapter: JsonAdapter<List<String>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "extensions")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("WebUploadApi.FoldersResponseDto").append(')') }

  public override fun fromJson(reader: JsonReader): WebUploadApi.FoldersResponseDto {
    var folders: List<WebUploadApi.FolderDto>? = null
    var extensions: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            // A JSON null list throws; an empty array is accepted and gives an empty list.
            folders = listOfFolderDtoAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("folders", "folders", reader)
        }
        1 -> {
            extensions = listOfStringAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("extensions", "extensions", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Both lists must have appeared by this point; a missing one throws missingProperty naming
    // that field.
    return WebUploadApi.FoldersResponseDto(
        folders = folders ?: throw Util.missingProperty("folders", "folders", reader),
        extensions = extensions ?: throw Util.missingProperty("extensions", "extensions", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: WebUploadApi.FoldersResponseDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("folders")
    listOfFolderDtoAdapter.toJson(writer, value_.folders)
    writer.name("extensions")
    listOfStringAdapter.toJson(writer, value_.extensions)
    writer.endObject()
  }
}
