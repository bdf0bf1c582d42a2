/*
 * Reads and writes ScreenScraperGame as a JSON object with eleven keys, passing each value to a
 * nested or list adapter obtained from Moshi. fromJson requires "id", rejecting both a missing and
 * a null id. It tracks the ten optional keys in a bit mask so that absent ones fall back to the
 * constructor's defaults. When every optional key is present it builds the object directly, and
 * otherwise it uses the reflective defaults constructor, cached after the first lookup. toJson
 * writes all eleven keys in the same order as the options list.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ScreenScraperGameJsonAdapter(moshi: Moshi) : JsonAdapter<ScreenScraperGame>() {

    /**
     * Cached after the first read that omits an optional key, so getDeclaredConstructor runs only
     * on that first call.
     */
    @Volatile
    private var constructorRef: Constructor<ScreenScraperGame>? = null

    /**
     * selectName returns a name's position in this list, which must match the when branches below:
     * "id" is 0, "romid" is 1 and so on up to "dates" at 10.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "id", "romid", "noms", "systeme", "medias", "synopsis", "genres", "editeur", "developpeur", "joueurs", "dates"
    )

    /**
     * Non-null adapter reserved for the required id; the other string, "romid", goes through
     * nullableStringAdapter.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "romId")

    private val nullableListOfScreenScraperNameAdapter: JsonAdapter<List<ScreenScraperName>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ScreenScraperName::class.java), emptySet(), "names")

    private val nullableScreenScraperSystemAdapter: JsonAdapter<ScreenScraperSystem?> =
        moshi.adapter(ScreenScraperSystem::class.java, emptySet(), "system")

    private val nullableListOfScreenScraperMediaAdapter: JsonAdapter<List<ScreenScraperMedia>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ScreenScraperMedia::class.java), emptySet(), "medias")

    private val nullableListOfScreenScraperTextAdapter: JsonAdapter<List<ScreenScraperText>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ScreenScraperText::class.java), emptySet(), "synopsis")

    private val nullableListOfScreenScraperGenreAdapter: JsonAdapter<List<ScreenScraperGenre>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ScreenScraperGenre::class.java), emptySet(), "genres")

    private val nullableScreenScraperPublisherAdapter: JsonAdapter<ScreenScraperPublisher?> =
        moshi.adapter(ScreenScraperPublisher::class.java, emptySet(), "publisher")

    private val nullableScreenScraperDeveloperAdapter: JsonAdapter<ScreenScraperDeveloper?> =
        moshi.adapter(ScreenScraperDeveloper::class.java, emptySet(), "developer")

    private val nullableScreenScraperPlayersAdapter: JsonAdapter<ScreenScraperPlayers?> =
        moshi.adapter(ScreenScraperPlayers::class.java, emptySet(), "players")

    private val nullableListOfScreenScraperDateAdapter: JsonAdapter<List<ScreenScraperDate>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ScreenScraperDate::class.java), emptySet(), "dates")

    override fun toString(): String = "GeneratedJsonAdapter(ScreenScraperGame)"

    override fun fromJson(reader: JsonReader): ScreenScraperGame {
        var id: String? = null
        var romId: String? = null
        var names: List<ScreenScraperName>? = null
        var system: ScreenScraperSystem? = null
        var medias: List<ScreenScraperMedia>? = null
        var synopsis: List<ScreenScraperText>? = null
        var genres: List<ScreenScraperGenre>? = null
        var publisher: ScreenScraperPublisher? = null
        var developer: ScreenScraperDeveloper? = null
        var players: ScreenScraperPlayers? = null
        var dates: List<ScreenScraperDate>? = null
        // A bit is cleared for each optional property read; properties left set take the constructor defaults
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for "id" fails at once with unexpectedNull, while an
                // absent "id" fails later with missingProperty.
                0 -> { id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader); true }
                1 -> { romId = nullableStringAdapter.fromJson(reader); mask0 = mask0 and 0x2.inv(); true }
                2 -> { names = nullableListOfScreenScraperNameAdapter.fromJson(reader); mask0 = mask0 and 0x4.inv(); true }
                3 -> { system = nullableScreenScraperSystemAdapter.fromJson(reader); mask0 = mask0 and 0x8.inv(); true }
                4 -> { medias = nullableListOfScreenScraperMediaAdapter.fromJson(reader); mask0 = mask0 and 0x10.inv(); true }
                5 -> { synopsis = nullableListOfScreenScraperTextAdapter.fromJson(reader); mask0 = mask0 and 0x20.inv(); true }
                6 -> { genres = nullableListOfScreenScraperGenreAdapter.fromJson(reader); mask0 = mask0 and 0x40.inv(); true }
                7 -> { publisher = nullableScreenScraperPublisherAdapter.fromJson(reader); mask0 = mask0 and 0x80.inv(); true }
                8 -> { developer = nullableScreenScraperDeveloperAdapter.fromJson(reader); mask0 = mask0 and 0x100.inv(); true }
                9 -> { players = nullableScreenScraperPlayersAdapter.fromJson(reader); mask0 = mask0 and 0x200.inv(); true }
                10 -> { dates = nullableListOfScreenScraperDateAdapter.fromJson(reader); mask0 = mask0 and 0x400.inv(); true }
                -1 -> { reader.skipName(); reader.skipValue(); true }
                else -> true
            }
        }
        reader.endObject()
        // Clearing bits 0x2 through 0x400 from -1 leaves -2047, so this holds only when all ten
        // optional keys appeared; a later duplicate key overwrites the variable but leaves the
        // mask unchanged.
        if (mask0 == -2047) {
            return ScreenScraperGame(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                romId = romId,
                names = names,
                system = system,
                medias = medias,
                synopsis = synopsis,
                genres = genres,
                publisher = publisher,
                developer = developer,
                players = players,
                dates = dates,
            )
        }
        // Parameter types mirror the constructor's eleven properties in order, followed by the int
        // mask and the marker type that select the Kotlin defaults constructor.
        val localConstructor: Constructor<ScreenScraperGame> = this.constructorRef
            ?: ScreenScraperGame::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                List::class.java,
                ScreenScraperSystem::class.java,
                List::class.java,
                List::class.java,
                List::class.java,
                ScreenScraperPublisher::class.java,
                ScreenScraperDeveloper::class.java,
                ScreenScraperPlayers::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // Example: an object with only "id" and "noms" clears just 0x4, giving mask -5, so romId,
        // system and every other absent property take their declared defaults.
        return localConstructor.newInstance(
            id ?: throw Util.missingProperty("id", "id", reader),
            romId,
            names,
            system,
            medias,
            synopsis,
            genres,
            publisher,
            developer,
            players,
            dates,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: ScreenScraperGame?) {
        // Null is rejected rather than written; a caller that needs to write null wraps this
        // adapter with nullSafe().
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        // Each key is written even when its value is null; whether a null is emitted depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("id"); stringAdapter.toJson(writer, value_.id)
        writer.name("romid"); nullableStringAdapter.toJson(writer, value_.romId)
        writer.name("noms"); nullableListOfScreenScraperNameAdapter.toJson(writer, value_.names)
        writer.name("systeme"); nullableScreenScraperSystemAdapter.toJson(writer, value_.system)
        writer.name("medias"); nullableListOfScreenScraperMediaAdapter.toJson(writer, value_.medias)
        writer.name("synopsis"); nullableListOfScreenScraperTextAdapter.toJson(writer, value_.synopsis)
        writer.name("genres"); nullableListOfScreenScraperGenreAdapter.toJson(writer, value_.genres)
        writer.name("editeur"); nullableScreenScraperPublisherAdapter.toJson(writer, value_.publisher)
        writer.name("developpeur"); nullableScreenScraperDeveloperAdapter.toJson(writer, value_.developer)
        writer.name("joueurs"); nullableScreenScraperPlayersAdapter.toJson(writer, value_.players)
        writer.name("dates"); nullableListOfScreenScraperDateAdapter.toJson(writer, value_.dates)
        writer.endObject()
    }
}
