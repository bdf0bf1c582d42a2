/*
 * Reads and writes WebUploadApi.GameDto with Moshi in the same way as the other DTO adapters here.
 * fromJson collects values into nullable locals in one pass over the keys, then builds the DTO and
 * fails on any required key that never appeared. id, name and fileName are required, while
 * sizeBytes and coverUrl may be null or absent. toJson emits all five keys in the order of
 * options.
 */
package com.obnelia.launcher.webupload

internal class WebUploadApi_GameDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<com.obnelia.launcher.webupload.WebUploadApi.GameDto>() {
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
        "id", "name", "fileName", "sizeBytes", "coverUrl",
    )
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    /**
     * javaObjectType asks for the boxed java.lang.Long, so the adapter can yield null; the
     * primitive long type could not represent a missing size.
     */
    private val nullableLongAdapter: com.squareup.moshi.JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "sizeBytes")
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "coverUrl")

    override fun toString(): String = "GeneratedJsonAdapter(WebUploadApi.GameDto)"

    override fun fromJson(reader: com.squareup.moshi.JsonReader): com.obnelia.launcher.webupload.WebUploadApi.GameDto {
        var id: String? = null
        var name: String? = null
        var fileName: String? = null
        var sizeBytes: Long? = null
        var coverUrl: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Indexes 0 to 4 follow the order in options. A JSON null for id, name or fileName
                // throws here rather than when the DTO is built.
                0 -> id = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("name", "name", reader)
                2 -> fileName = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("fileName", "fileName", reader)
                // A JSON null and an absent key both leave sizeBytes null, so code using the DTO
                // cannot tell them apart.
                3 -> sizeBytes = nullableLongAdapter.fromJson(reader)
                4 -> coverUrl = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Example: {"id":"a","name":"b"} reaches this point with fileName still null and throws
        // missingProperty for fileName.
        return com.obnelia.launcher.webupload.WebUploadApi.GameDto(
            id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
            name = name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader),
            fileName = fileName ?: throw com.squareup.moshi.internal.Util.missingProperty("fileName", "fileName", reader),
            sizeBytes = sizeBytes,
            coverUrl = coverUrl,
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: com.obnelia.launcher.webupload.WebUploadApi.GameDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); stringAdapter.toJson(writer, value_.id)
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        writer.name("fileName"); stringAdapter.toJson(writer, value_.fileName)
        writer.name("sizeBytes"); nullableLongAdapter.toJson(writer, value_.sizeBytes)
        writer.name("coverUrl"); nullableStringAdapter.toJson(writer, value_.coverUrl)
        writer.endObject()
    }
}
