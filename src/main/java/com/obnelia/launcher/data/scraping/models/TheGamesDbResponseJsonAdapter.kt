/*
 * Reads a games reply object into TheGamesDbResponse and writes it back out, using Moshi. Adapters
 * for each field type are created once from the supplied Moshi and reused in both directions.
 * fromJson walks the object's keys through options and skips names that are not listed. It then
 * throws if code or status never appeared, while data, include and remaining_monthly_allowance may
 * be absent or null.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [TheGamesDbResponse].
 */
class TheGamesDbResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TheGamesDbResponse>() {

    /**
     * The order here must match cases 0 to 4 in fromJson, since selectName reports a match by its
     * position and returns -1 for any other name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code",
        "status",
        "data",
        "include",
        "remaining_monthly_allowance"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    private val nullableTheGamesDbGamesDataAdapter: JsonAdapter<TheGamesDbGamesData?> =
        moshi.adapter(TheGamesDbGamesData::class.java, emptySet(), "data")

    private val nullableTheGamesDbIncludeAdapter: JsonAdapter<TheGamesDbInclude?> =
        moshi.adapter(TheGamesDbInclude::class.java, emptySet(), "include")

    /**
     * The boxed Integer type lets the allowance accept a JSON null, unlike intAdapter, which backs
     * the required code.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "remainingMonthlyAllowance")

    override fun toString(): String = "GeneratedJsonAdapter(TheGamesDbResponse)"

    override fun fromJson(reader: JsonReader): TheGamesDbResponse {
        reader.beginObject()
        var code: Int? = null
        var status: String? = null
        var data: TheGamesDbGamesData? = null
        var include: TheGamesDbInclude? = null
        var remainingMonthlyAllowance: Int? = null
        // A repeated key overwrites the earlier value, and a JSON null for code or status throws
        // at once rather than after the loop.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> code = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> status = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("status", "status", reader)
                2 -> data = nullableTheGamesDbGamesDataAdapter.fromJson(reader)
                3 -> include = nullableTheGamesDbIncludeAdapter.fromJson(reader)
                // This value goes straight to the constructor, so an absent key yields null, which
                // matches the property's declared default of null; no presence flag is needed
                // here.
                4 -> remainingMonthlyAllowance = nullableIntAdapter.fromJson(reader)
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        return TheGamesDbResponse(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader),
            data = data,
            include = include,
            remainingMonthlyAllowance = remainingMonthlyAllowance
        )
    }

    /**
     * Calls name for all five keys in a fixed order and passes null data, include and allowance to
     * their nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: TheGamesDbResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("data")
        nullableTheGamesDbGamesDataAdapter.toJson(writer, value_.data)
        writer.name("include")
        nullableTheGamesDbIncludeAdapter.toJson(writer, value_.include)
        writer.name("remaining_monthly_allowance")
        nullableIntAdapter.toJson(writer, value_.remainingMonthlyAllowance)
        writer.endObject()
    }
}
