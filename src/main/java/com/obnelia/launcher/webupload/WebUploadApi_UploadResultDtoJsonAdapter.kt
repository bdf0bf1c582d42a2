/*
 * Parses and writes UploadResultDto, whose name and status are required strings and whose reason
 * and bytes may be null. If either optional key is absent, the DTO's constructor defaults must
 * apply. fromJson therefore records in a bitmask which optional keys it saw. If any optional key
 * was missed, it calls the defaults constructor by reflection and caches that constructor in
 * constructorRef.
 */
package com.obnelia.launcher.webupload

import com.obnelia.launcher.webupload.WebUploadApi.UploadResultDto
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

public class WebUploadApi_UploadResultDtoJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<UploadResultDto>() {
  private val options: JsonReader.Options = JsonReader.Options.of("name", "status", "reason",
      "bytes")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "reason")

  /**
   * javaObjectType asks for the boxed Long adapter, so a JSON null reads as null instead of
   * failing.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "bytes")

  /**
   * Volatile makes a constructor looked up on one thread visible to others; two threads racing may
   * both look it up, which only repeats the work.
   */
  @Volatile
  private var constructorRef: Constructor<UploadResultDto>? = null

  override fun toString(): String = buildString(50) {
      append("GeneratedJsonAdapter(").append("WebUploadApi.UploadResultDto").append(')')
    }

  override fun fromJson(reader: JsonReader): UploadResultDto {
    var name: String? = null
    var status: String? = null
    var reason: String? = null
    var bytes: Long? = null
    // All bits start set; bit 2 (0x4) is cleared when reason is read and bit 3 (0x8) when bytes is
    // read, and a cleared bit means the value was supplied.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name", reader)
        1 -> status = stringAdapter.fromJson(reader) ?: throw unexpectedNull("status", "status",
            reader)
        2 -> {
          reason = nullableStringAdapter.fromJson(reader)
          // An explicit null still clears the bit, so a JSON null for reason is passed as null
          // rather than falling back to the default.
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> {
          bytes = nullableLongAdapter.fromJson(reader)
          mask0 = mask0 and 0x00000008.inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff3 is -1 with bits 2 and 3 cleared, meaning both optional keys were present.
    // Example: input with reason but no bytes leaves the mask at -5 (0xfffffffb) and takes the
    // reflective path below.
    if (mask0 == 0xfffffff3.toInt()) {
      return UploadResultDto(
          name = name ?: throw missingProperty("name", "name", reader),
          status = status ?: throw missingProperty("status", "status", reader),
          reason = reason,
          bytes = bytes
      )
    }
    @Suppress("UNCHECKED_CAST")
    val localConstructor = this.constructorRef ?:
        UploadResultDto::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, Long::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
    // The mask is passed as the Int argument, so defaults fill each parameter whose bit is still
    // set, and the trailing null fills the marker parameter; name and status are checked before
    // the call.
    return localConstructor.newInstance(
        name ?: throw missingProperty("name", "name", reader),
        status ?: throw missingProperty("status", "status", reader),
        reason,
        bytes,
        mask0,
        null
    )
  }

  override fun toJson(writer: JsonWriter, value_: UploadResultDto?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("reason")
    nullableStringAdapter.toJson(writer, value_.reason)
    writer.name("bytes")
    nullableLongAdapter.toJson(writer, value_.bytes)
    writer.endObject()
  }
}
