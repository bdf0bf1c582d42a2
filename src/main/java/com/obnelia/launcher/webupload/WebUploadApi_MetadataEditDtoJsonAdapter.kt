/*
 * Reads and writes WebUploadApi.MetadataEditDto with Moshi, where every property is optional and
 * can fall back to the class's own default values. fromJson records in an int bit mask which keys
 * appeared. When all eight appeared it calls the normal constructor; otherwise it calls Kotlin's
 * synthetic defaults constructor by reflection and passes the mask, so absent properties take
 * their defaults. That reflective constructor is looked up once and cached in constructorRef.
 * toJson writes all eight keys for any non-null value.
 */
package com.obnelia.launcher.webupload

internal class WebUploadApi_MetadataEditDtoJsonAdapter(moshi: com.squareup.moshi.Moshi) : com.squareup.moshi.JsonAdapter<com.obnelia.launcher.webupload.WebUploadApi.MetadataEditDto>() {
    /**
     * Index i in this list matches bit 1 shl i in the mask in fromJson, so changing the order
     * means moving both the branch number and its bit.
     */
    private val options: com.squareup.moshi.JsonReader.Options = com.squareup.moshi.JsonReader.Options.of(
        "customName", "genre", "releaseDate", "publisher",
        "developer", "description", "isFavorite", "isHidden",
    )
    private val nullableStringAdapter: com.squareup.moshi.JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "customName")
    private val booleanAdapter: com.squareup.moshi.JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isFavorite")

    override fun toString(): String = "GeneratedJsonAdapter(WebUploadApi.MetadataEditDto)"

    /**
     * Volatile makes a constructor stored by one thread visible to other threads; two threads
     * racing here may each look it up, and each stores an equal constructor.
     */
    @Volatile
    private var constructorRef: java.lang.reflect.Constructor<com.obnelia.launcher.webupload.WebUploadApi.MetadataEditDto>? = null

    override fun fromJson(reader: com.squareup.moshi.JsonReader): com.obnelia.launcher.webupload.WebUploadApi.MetadataEditDto {
        var customName: String? = null
        var genre: String? = null
        var releaseDate: String? = null
        var publisher: String? = null
        var developer: String? = null
        var description: String? = null
        // The booleans start as false only because a primitive needs a value; when the key is
        // absent its mask bit stays set, and the defaults constructor ignores this placeholder.
        var isFavorite: Boolean = false
        var isHidden: Boolean = false
        // Each bit cleared marks a property that was present in the JSON
        var mask: Int = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { customName = nullableStringAdapter.fromJson(reader); mask = mask and 0x00000001.inv() }
                1 -> { genre = nullableStringAdapter.fromJson(reader); mask = mask and 0x00000002.inv() }
                2 -> { releaseDate = nullableStringAdapter.fromJson(reader); mask = mask and 0x00000004.inv() }
                3 -> { publisher = nullableStringAdapter.fromJson(reader); mask = mask and 0x00000008.inv() }
                4 -> { developer = nullableStringAdapter.fromJson(reader); mask = mask and 0x00000010.inv() }
                5 -> { description = nullableStringAdapter.fromJson(reader); mask = mask and 0x00000020.inv() }
                // A JSON null fails here even though the key itself is optional, because the
                // constructor takes a primitive boolean.
                6 -> {
                    isFavorite = booleanAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("isFavorite", "isFavorite", reader)
                    mask = mask and 0x00000040.inv()
                }
                7 -> {
                    isHidden = booleanAdapter.fromJson(reader) ?: throw com.squareup.moshi.internal.Util.unexpectedNull("isHidden", "isHidden", reader)
                    mask = mask and 0x00000080.inv()
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFF00 is -1 with the low eight bits cleared, which means every key was present, so
        // the plain constructor can be used without reflection.
        if (mask == 0xFFFFFF00.toInt()) {
            return com.obnelia.launcher.webupload.WebUploadApi.MetadataEditDto(
                customName = customName,
                genre = genre,
                releaseDate = releaseDate,
                publisher = publisher,
                developer = developer,
                description = description,
                isFavorite = isFavorite,
                isHidden = isHidden,
            )
        }

        // Example: JSON with only genre and isHidden gives mask = -1 and not 0x02 and not 0x80 =
        // 0xFFFFFF7D, so this path runs; bits 0 and 2 to 6 stay set, and those six properties take
        // their defaults.
        var ctor = constructorRef
        if (ctor == null) {
            ctor = com.obnelia.launcher.webupload.WebUploadApi.MetadataEditDto::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                com.squareup.moshi.internal.Util.DEFAULT_CONSTRUCTOR_MARKER,
            )
            constructorRef = ctor
        }
        // The trailing null fills the DefaultConstructorMarker parameter, which only sets the
        // synthetic constructor's signature apart; mask supplies the bits that tell which
        // arguments to replace with defaults.
        return ctor.newInstance(
            customName,
            genre,
            releaseDate,
            publisher,
            developer,
            description,
            isFavorite,
            isHidden,
            mask,
            null,
        )
    }

    override fun toJson(writer: com.squareup.moshi.JsonWriter, value_: com.obnelia.launcher.webupload.WebUploadApi.MetadataEditDto?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("customName"); nullableStringAdapter.toJson(writer, value_.customName)
        writer.name("genre"); nullableStringAdapter.toJson(writer, value_.genre)
        writer.name("releaseDate"); nullableStringAdapter.toJson(writer, value_.releaseDate)
        writer.name("publisher"); nullableStringAdapter.toJson(writer, value_.publisher)
        writer.name("developer"); nullableStringAdapter.toJson(writer, value_.developer)
        writer.name("description"); nullableStringAdapter.toJson(writer, value_.description)
        writer.name("isFavorite"); booleanAdapter.toJson(writer, value_.isFavorite)
        writer.name("isHidden"); booleanAdapter.toJson(writer, value_.isHidden)
        writer.endObject()
    }
}
