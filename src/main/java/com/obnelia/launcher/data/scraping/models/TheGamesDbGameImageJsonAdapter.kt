/*
 * Converts TheGamesDB image objects between JSON and TheGamesDbGameImage. fromJson matches the
 * four known names by index and skips any other name. It then builds the object either directly or
 * through the defaults constructor, depending on whether "resolution" appeared. toJson writes the
 * same four names in a fixed order. The only shared state is the cached constructor, which is
 * filled on the first use of the defaults path.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class TheGamesDbGameImageJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<TheGamesDbGameImage>() {
  /**
   * selectName returns the position of a name in this list, so this order must match the when
   * branches in fromJson; any other name yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "type", "filename",
      "resolution")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "resolution")

  /**
   * Holds the defaults constructor after the first lookup; two threads reaching that path at once
   * may each perform the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<TheGamesDbGameImage>? = null

  public override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("TheGamesDbGameImage").append(')') }

  public override fun fromJson(reader: JsonReader): TheGamesDbGameImage {
    var id: Int? = null
    var type: String? = null
    var filename: String? = null
    var resolution: String? = null
    // Every bit starts set. Only resolution, the fourth parameter (bit 3, value 8), has a default,
    // so only its branch clears a bit.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null here fails with unexpectedNull, while an absent "id" fails later
          // with missingProperty.
          id = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
        }
        2 -> {
          filename = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("filename",
              "filename", reader)
        }
        3 -> {
          resolution = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null reaches the
          // object instead of the default.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // With "resolution" present, the mask becomes -1 with bit 3 cleared, which is 0xfffffff7. If
    // it is absent, the mask stays -1 and the else branch runs.
    if (mask0 == 0xfffffff7.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return TheGamesDbGameImage(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        filename = filename ?: throw Util.missingProperty("filename", "filename", reader),
        resolution = resolution
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST") 
      val localConstructor = this.constructorRef ?:
          TheGamesDbGameImage::class.java.getDeclaredConstructor(Int::class.java,
              String::class.java, String::class.java, String::class.java, Int::class.java,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The set bit 3 in the mask, passed before the null marker, makes the constructor ignore the
      // null resolution and apply its default.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          filename ?: throw Util.missingProperty("filename", "filename", reader),
          resolution,
          mask0,
          null
      )
    }
  }

  public override fun toJson(writer: JsonWriter, value: TheGamesDbGameImage?): Unit {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    intAdapter.toJson(writer, value.id)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("filename")
    stringAdapter.toJson(writer, value.filename)
    writer.name("resolution")
    nullableStringAdapter.toJson(writer, value.resolution)
    writer.endObject()
  }
}
