/*
 * Maps WebUploadApi.LoginRequest to and from a JSON object with a single required string key, pin.
 * fromJson ignores any other keys and fails if pin is null or missing, and toJson writes only that
 * key.
 */
package com.obnelia.launcher.webupload

internal class WebUploadApi_LoginRequestJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<com.obnelia.launcher.webupload.WebUploadApi.LoginRequest>() {
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
        "pin",
    )
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "pin")

    override fun toString(): String = "GeneratedJsonAdapter(WebUploadApi.LoginRequest)"

    override fun fromJson(reader: com.squareup.moshi.JsonReader): com.obnelia.launcher.webupload.WebUploadApi.LoginRequest {
        var pin: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for pin fails here; a missing pin is caught only after endObject,
                // when the request is built.
                0 -> pin = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("pin", "pin", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return com.obnelia.launcher.webupload.WebUploadApi.LoginRequest(
            pin = pin ?: throw com.squareup.moshi.internal.Util.missingProperty("pin", "pin", reader),
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: com.obnelia.launcher.webupload.WebUploadApi.LoginRequest?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        // The pin is written as a JSON string through stringAdapter, and it is the only key
        // emitted.
        writer.name("pin"); stringAdapter.toJson(writer, value_.pin)
        writer.endObject()
    }
}
