/*
 * Converts between JSON objects with "ssuser" and "jeu" keys and ScreenScraperGameData, handing
 * each nested value to an adapter obtained from the Moshi instance. fromJson keeps a bit mask of
 * the keys it has read. When both keys were read it calls the constructor directly. Otherwise it
 * passes the mask to the Kotlin defaults constructor, found once by reflection. toJson always
 * writes both keys.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperGameDataJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenScraperGameData>() {

    /**
     * Holds the defaults constructor after its first reflective lookup, so later reads with a
     * missing key skip getDeclaredConstructor.
     */
    @Volatile
    private var constructorRef: Constructor<ScreenScraperGameData>? = null

    /**
     * The index of each name here must match the when branches in fromJson: "ssuser" selects 0 and
     * "jeu" selects 1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ssuser", "jeu")

    private val nullableScreenScraperUserAdapter: JsonAdapter<ScreenScraperUser?> =
        moshi.adapter(ScreenScraperUser::class.java, emptySet(), "user")

    private val nullableScreenScraperGameAdapter: JsonAdapter<ScreenScraperGame?> =
        moshi.adapter(ScreenScraperGame::class.java, emptySet(), "game")

    override fun toString(): String = "GeneratedJsonAdapter(ScreenScraperGameData)"

    override fun fromJson(reader: JsonReader): ScreenScraperGameData {
        var user: ScreenScraperUser? = null
        var game: ScreenScraperGame? = null
        // A bit is cleared for each property read; properties left set take the constructor defaults
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> { user = nullableScreenScraperUserAdapter.fromJson(reader); mask0 = mask0 and 0x1.inv(); true }
                1 -> { game = nullableScreenScraperGameAdapter.fromJson(reader); mask0 = mask0 and 0x2.inv(); true }
                -1 -> { reader.skipName(); reader.skipValue(); true }
                else -> true
            }
        }
        reader.endObject()
        // -1 with bits 0x1 and 0x2 cleared is -4, so this holds only when both keys were read,
        // even if one of their values was JSON null.
        if (mask0 == -4) {
            return ScreenScraperGameData(user = user, game = game)
        }
        val localConstructor: Constructor<ScreenScraperGameData> = this.constructorRef
            ?: ScreenScraperGameData::class.java.getDeclaredConstructor(
                ScreenScraperUser::class.java,
                ScreenScraperGame::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Each set bit in the mask makes the constructor use that parameter's declared default;
        // for example, reading only "jeu" leaves mask -3, so user takes its default.
        return localConstructor.newInstance(user, game, mask0, null)
    }

    override fun toJson(writer: JsonWriter, value_: ScreenScraperGameData?) {
        // Null is rejected here rather than written; a caller that needs to write null wraps this
        // adapter with nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("ssuser"); nullableScreenScraperUserAdapter.toJson(writer, value_.user)
        writer.name("jeu"); nullableScreenScraperGameAdapter.toJson(writer, value_.game)
        writer.endObject()
    }
}
