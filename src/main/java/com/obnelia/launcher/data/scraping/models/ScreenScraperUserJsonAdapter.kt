/*
 * Converts JSON objects with eleven user keys into ScreenScraperUser and back, for Moshi. fromJson
 * reads names against the options table and fills local variables through one shared nullable
 * String adapter. It clears one mask bit per key it sees. The finished mask decides between the
 * plain constructor and the cached default-argument constructor found by reflection. toJson writes
 * all eleven names in the same order as the options table.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperUserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ScreenScraperUser>() {
  /**
   * selectName returns the position in this list, and fromJson's when branches 0 to 10 rely on
   * exactly this order. Inserting or reordering a key means renumbering the branches and their
   * mask bits.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "numid", "niveau",
      "contribution", "maxthreads", "maxdownloadspeed", "requeststoday", "requestskotoday",
      "maxrequestspermin", "maxrequestsperday", "maxrequestskoperday")

  /**
   * One adapter serves all eleven properties, so a JSON null and a missing key both end up as
   * null, by different paths.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "id")

  /**
   * Cached after the first fromJson call that needs defaults. Concurrent first calls may each look
   * it up and store equivalent values.
   */
  @Volatile
  private var constructorRef: Constructor<ScreenScraperUser>? = null

  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("ScreenScraperUser").append(')') }

  override fun fromJson(reader: JsonReader): ScreenScraperUser {
    var id: String? = null
    var numId: String? = null
    var level: String? = null
    var contribution: String? = null
    var maxThreads: String? = null
    var maxDownloadSpeed: String? = null
    var requestsToday: String? = null
    var requestsKoToday: String? = null
    var maxRequestsPerMin: String? = null
    var maxRequestsPerDay: String? = null
    var maxRequestsKoPerDay: String? = null
    // Starts with every bit set, meaning every property still uses its default.
    var mask = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value. Clearing a bit that is already cleared
      // changes nothing.
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        // Branch n clears bit n: 0xfffffffe clears bit 0, 0xfffffffb clears bit 2, and 0xfffffbff
        // clears bit 10.
        0 -> {
          id = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffe.toInt()
        }
        1 -> {
          numId = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffd.toInt()
        }
        2 -> {
          level = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffffb.toInt()
        }
        3 -> {
          contribution = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffff7.toInt()
        }
        4 -> {
          maxThreads = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffef.toInt()
        }
        5 -> {
          maxDownloadSpeed = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffdf.toInt()
        }
        6 -> {
          requestsToday = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffffbf.toInt()
        }
        7 -> {
          requestsKoToday = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xffffff7f.toInt()
        }
        8 -> {
          maxRequestsPerMin = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffeff.toInt()
        }
        9 -> {
          maxRequestsPerDay = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffdff.toInt()
        }
        10 -> {
          maxRequestsKoPerDay = nullableStringAdapter.fromJson(reader)
          mask = mask and 0xfffffbff.toInt()
        }
      }
    }
    reader.endObject()
    // 0xfffff800 is -1 with bits 0 to 10 cleared. It is reached only when all eleven keys
    // appeared, even if some had null values.
    if (mask == 0xfffff800.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ScreenScraperUser(
          id = id,
          numId = numId,
          level = level,
          contribution = contribution,
          maxThreads = maxThreads,
          maxDownloadSpeed = maxDownloadSpeed,
          requestsToday = requestsToday,
          requestsKoToday = requestsKoToday,
          maxRequestsPerMin = maxRequestsPerMin,
          maxRequestsPerDay = maxRequestsPerDay,
          maxRequestsKoPerDay = maxRequestsKoPerDay
      )
    }
    // The default-argument constructor takes the eleven values, the mask (whose set bits select
    // defaults) and a marker slot passed as null. Example: with only "id" and "niveau" present,
    // the mask is 0xfffffffa, so numId and the eight properties after level fall back to null.
    val localConstructor: Constructor<ScreenScraperUser> = this.constructorRef ?:
        ScreenScraperUser::class.java.getDeclaredConstructor(String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, String::class.java, String::class.java, String::class.java,
        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        this.constructorRef = it }
    return localConstructor.newInstance(
        id,
        numId,
        level,
        contribution,
        maxThreads,
        maxDownloadSpeed,
        requestsToday,
        requestsKoToday,
        maxRequestsPerMin,
        maxRequestsPerDay,
        maxRequestsKoPerDay,
        mask,
        null
    )
  }

  /**
   * Whether a null property is written as JSON null or dropped together with its name depends on
   * the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: ScreenScraperUser?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableStringAdapter.toJson(writer, value_.id)
    writer.name("numid")
    nullableStringAdapter.toJson(writer, value_.numId)
    writer.name("niveau")
    nullableStringAdapter.toJson(writer, value_.level)
    writer.name("contribution")
    nullableStringAdapter.toJson(writer, value_.contribution)
    writer.name("maxthreads")
    nullableStringAdapter.toJson(writer, value_.maxThreads)
    writer.name("maxdownloadspeed")
    nullableStringAdapter.toJson(writer, value_.maxDownloadSpeed)
    writer.name("requeststoday")
    nullableStringAdapter.toJson(writer, value_.requestsToday)
    writer.name("requestskotoday")
    nullableStringAdapter.toJson(writer, value_.requestsKoToday)
    writer.name("maxrequestspermin")
    nullableStringAdapter.toJson(writer, value_.maxRequestsPerMin)
    writer.name("maxrequestsperday")
    nullableStringAdapter.toJson(writer, value_.maxRequestsPerDay)
    writer.name("maxrequestskoperday")
    nullableStringAdapter.toJson(writer, value_.maxRequestsKoPerDay)
    writer.endObject()
  }
}
