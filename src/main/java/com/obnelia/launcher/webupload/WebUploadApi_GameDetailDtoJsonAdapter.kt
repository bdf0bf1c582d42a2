/*
 * Converts JSON objects to WebUploadApi.GameDetailDto and back with Moshi. fromJson walks the
 * object once, matches each key against options by index and keeps every value in a nullable
 * local, then builds the DTO only after endObject, so key order in the JSON does not matter. The
 * three adapters are looked up once from the Moshi given to the constructor and are shared by
 * every field of the same type. toJson writes all twelve keys in the same order as options.
 */
package com.obnelia.launcher.webupload

internal class WebUploadApi_GameDetailDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<com.obnelia.launcher.webupload.WebUploadApi.GameDetailDto>() {
    /**
     * The position of each name is the index selectName returns, so the when branches in fromJson
     * depend on this exact order; inserting or reordering a name without renumbering those
     * branches would send values into the wrong fields.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
        "id", "name", "customName", "displayName", "genre", "releaseDate", "publisher",
        "developer", "description", "isFavorite", "isHidden", "hasCover",
    )
    private val stringAdapter: com.squareup.moshi.JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "customName")
    private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isFavorite")

    override fun toString(): String = "GeneratedJsonAdapter(WebUploadApi.GameDetailDto)"

    override fun fromJson(reader: com.squareup.moshi.JsonReader): com.obnelia.launcher.webupload.WebUploadApi.GameDetailDto {
        // Every local starts as null, so after the loop a null means the key never appeared; for a
        // required field that case is reported by missingProperty when the DTO is built.
        var id: String? = null
        var name: String? = null
        var customName: String? = null
        var displayName: String? = null
        var genre: String? = null
        var releaseDate: String? = null
        var publisher: String? = null
        var developer: String? = null
        var description: String? = null
        var isFavorite: Boolean? = null
        var isHidden: Boolean? = null
        var hasCover: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required string fails here with unexpectedNull,
                // which is separate from an absent key; an absent key is caught only when the DTO
                // is built.
                0 -> id = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("id", "id", reader)
                1 -> name = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("name", "name", reader)
                // Optional fields keep a JSON null as null, and an absent key also leaves the
                // local null, so the two cases end up the same in the DTO.
                2 -> customName = nullableStringAdapter.fromJson(reader)
                3 -> displayName = stringAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("displayName", "displayName", reader)
                4 -> genre = nullableStringAdapter.fromJson(reader)
                5 -> releaseDate = nullableStringAdapter.fromJson(reader)
                6 -> publisher = nullableStringAdapter.fromJson(reader)
                7 -> developer = nullableStringAdapter.fromJson(reader)
                8 -> description = nullableStringAdapter.fromJson(reader)
                9 -> isFavorite = booleanAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("isFavorite", "isFavorite", reader)
                10 -> isHidden = booleanAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("isHidden", "isHidden", reader)
                11 -> hasCover = booleanAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("hasCover", "hasCover", reader)
                -1 -> {
                    // selectName returns -1 for names not in options; skipName and then skipValue
                    // discard that pair, so extra keys do not make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A required local still null here was never in the JSON. For example, an object without
        // "hasCover" throws at that argument instead of defaulting to false. If a key repeats, the
        // last value read wins, because each branch simply overwrites its local.
        return com.obnelia.launcher.webupload.WebUploadApi.GameDetailDto(
            id = id ?: throw com.squareup.moshi.internal.Util.missingProperty("id", "id", reader),
            name = name ?: throw com.squareup.moshi.internal.Util.missingProperty("name", "name", reader),
            customName = customName,
            displayName = displayName ?: throw com.squareup.moshi.internal.Util.missingProperty("displayName", "displayName", reader),
            genre = genre,
            releaseDate = releaseDate,
            publisher = publisher,
            developer = developer,
            description = description,
            isFavorite = isFavorite ?: throw com.squareup.moshi.internal.Util.missingProperty("isFavorite", "isFavorite", reader),
            isHidden = isHidden ?: throw com.squareup.moshi.internal.Util.missingProperty("isHidden", "isHidden", reader),
            hasCover = hasCover ?: throw com.squareup.moshi.internal.Util.missingProperty("hasCover", "hasCover", reader),
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: com.obnelia.launcher.webupload.WebUploadApi.GameDetailDto?) {
        // A null DTO is rejected; the message points to nullSafe() for callers that need a null
        // written.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id"); stringAdapter.toJson(writer, value_.id)
        writer.name("name"); stringAdapter.toJson(writer, value_.name)
        // A null optional value is passed to the writer as null; whether the key then appears
        // depends on the writer's serializeNulls setting.
        writer.name("customName"); nullableStringAdapter.toJson(writer, value_.customName)
        writer.name("displayName"); stringAdapter.toJson(writer, value_.displayName)
        writer.name("genre"); nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("releaseDate"); nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("publisher"); nullableStringAdapter.toJson(writer, value_.publisher)
        writer.name("developer"); nullableStringAdapter.toJson(writer, value_.developer)
        writer.name("description"); nullableStringAdapter.toJson(writer, value_.description)
        writer.name("isFavorite"); booleanAdapter.toJson(writer, value_.isFavorite)
        writer.name("isHidden"); booleanAdapter.toJson(writer, value_.isHidden)
        writer.name("hasCover"); booleanAdapter.toJson(writer, value_.hasCover)
        writer.endObject()
    }
}
