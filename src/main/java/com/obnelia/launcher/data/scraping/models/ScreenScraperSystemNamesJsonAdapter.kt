/*
 * Converts ScreenScraperSystemNames objects to and from JSON objects keyed nom_eu, nom_us,
 * nom_recalbox and nom_retropie. fromJson clears one mask bit for each key it meets. When all four
 * keys were present, it calls the constructor directly. Otherwise it passes the mask to the
 * defaults constructor, which is found by reflection once and cached in constructorRef. toJson
 * always writes all four keys in that fixed order.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperSystemNamesJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ScreenScraperSystemNames>() {
  private val options: JsonReader.Options = JsonReader.Options.of("nom_eu", "nom_us",
      "nom_recalbox", "nom_retropie")

  /**
   * A single adapter serves all four fields, since each one is a nullable String.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "nameEu")

  @Volatile
  private var constructorRef: Constructor<ScreenScraperSystemNames>? = null

  override fun toString(): String = buildString(46) {
      append("GeneratedJsonAdapter(").append("ScreenScraperSystemNames").append(')') }

  override fun fromJson(reader: JsonReader): ScreenScraperSystemNames {
    var nameEu: String? = null
    var nameUs: String? = null
    var nameRecalbox: String? = null
    var nameRetropie: String? = null
    // Bits 0 to 3 stand for nameEu, nameUs, nameRecalbox and nameRetropie, in constructor order. A
    // bit that is still set means its key was absent.
    var mask: Int = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipValue also consumes any nested object or array under an unknown key, so the loop
          // stays aligned on the next name.
          reader.skipValue()
        }
        0 -> {
          nameEu = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          nameUs = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          nameRecalbox = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          nameRetropie = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
      }
    }
    reader.endObject()
    // Example: a body with only nom_eu and nom_us ends with mask 0xfffffffc, not 0xfffffff0. The
    // reflective path therefore runs, and the two absent names take their null defaults. The
    // result has the same values the direct call would have produced.
    if (mask == 0xfffffff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScreenScraperSystemNames(
        nameEu = nameEu,
        nameUs = nameUs,
        nameRecalbox = nameRecalbox,
        nameRetropie = nameRetropie
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ScreenScraperSystemNames> =
          this.constructorRef ?:
          ScreenScraperSystemNames::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          nameEu,
          nameUs,
          nameRecalbox,
          nameRetropie,
          mask,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ScreenScraperSystemNames?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("nom_eu")
    nullableStringAdapter.toJson(writer, value_.nameEu)
    writer.name("nom_us")
    nullableStringAdapter.toJson(writer, value_.nameUs)
    writer.name("nom_recalbox")
    nullableStringAdapter.toJson(writer, value_.nameRecalbox)
    writer.name("nom_retropie")
    nullableStringAdapter.toJson(writer, value_.nameRetropie)
    writer.endObject()
  }
}
