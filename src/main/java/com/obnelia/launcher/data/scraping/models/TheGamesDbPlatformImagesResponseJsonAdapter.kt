/*
 * Converts the JSON object of a platform-images reply into TheGamesDbPlatformImagesResponse and
 * back, using Moshi. The child adapters are built once in the constructor and shared by fromJson
 * and toJson. When reading, each key is matched against options, the last value seen for a field
 * is kept, and unknown keys are skipped. code and status are then required, and
 * remaining_monthly_allowance is passed to the constructor only when its key appeared.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [TheGamesDbPlatformImagesResponse].
 */
class TheGamesDbPlatformImagesResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TheGamesDbPlatformImagesResponse>() {

    /**
     * selectName returns a name's position in this list, so cases 0 to 3 in fromJson depend on
     * this exact order, and adding or moving a name means updating those cases too.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "code",
        "status",
        "data",
        "remaining_monthly_allowance"
    )

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "code")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "status")

    private val nullableTheGamesDbPlatformImagesDataAdapter: JsonAdapter<TheGamesDbPlatformImagesData?> =
        moshi.adapter(TheGamesDbPlatformImagesData::class.java, emptySet(), "data")

    /**
     * The boxed Integer type lets a JSON null for the allowance read as Kotlin null instead of
     * failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "remainingMonthlyAllowance")

    override fun toString(): String = "GeneratedJsonAdapter(TheGamesDbPlatformImagesResponse)"

    override fun fromJson(reader: JsonReader): TheGamesDbPlatformImagesResponse {
        reader.beginObject()
        var code: Int? = null
        var status: String? = null
        var data: TheGamesDbPlatformImagesData? = null
        var remainingMonthlyAllowance: Int? = null
        // A JSON null and a missing key both leave remainingMonthlyAllowance null, so only this
        // flag tells the two apart.
        var remainingMonthlyAllowanceSet = false
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for code or status is rejected here, while a missing key is caught
                // after the loop; if a key repeats, the later value wins.
                0 -> code = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("code", "code", reader)
                1 -> status = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("status", "status", reader)
                2 -> data = nullableTheGamesDbPlatformImagesDataAdapter.fromJson(reader)
                3 -> {
                    remainingMonthlyAllowance = nullableIntAdapter.fromJson(reader)
                    remainingMonthlyAllowanceSet = true
                }
                -1 -> { reader.skipName(); reader.skipValue() }
            }
        }
        reader.endObject()
        // For example, {"code":200,"status":"Success","remaining_monthly_allowance":null} sets the
        // flag and passes null explicitly, while the same object without that key takes the branch
        // below.
        if (remainingMonthlyAllowanceSet) {
            return TheGamesDbPlatformImagesResponse(
                code = code ?: throw Util.missingProperty("code", "code", reader),
                status = status ?: throw Util.missingProperty("status", "status", reader),
                data = data,
                remainingMonthlyAllowance = remainingMonthlyAllowance
            )
        }
        // Absent field falls back to the constructor's default value
        return TheGamesDbPlatformImagesResponse(
            code = code ?: throw Util.missingProperty("code", "code", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader),
            data = data
        )
    }

    /**
     * Writes each property under its JSON key in a fixed order, handing the nullable data and
     * allowance to their nullable adapters.
     */
    override fun toJson(writer: JsonWriter, value_: TheGamesDbPlatformImagesResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("code")
        intAdapter.toJson(writer, value_.code)
        writer.name("status")
        stringAdapter.toJson(writer, value_.status)
        writer.name("data")
        nullableTheGamesDbPlatformImagesDataAdapter.toJson(writer, value_.data)
        writer.name("remaining_monthly_allowance")
        nullableIntAdapter.toJson(writer, value_.remainingMonthlyAllowance)
        writer.endObject()
    }
}
