@file:JvmName("GameMetadataFieldKt")

package com.obnelia.launcher.ui.home.metadata

/** Every field. */
val allGameMetadataFields: Set<GameMetadataField> = GameMetadataField.entries.toSet()

/** The full field set used for legacy boolean conversions. */
val legacyAllMetadataFields: Set<GameMetadataField> = setOf(
    GameMetadataField.Description,
    GameMetadataField.Genre,
    GameMetadataField.ReleaseDate,
    GameMetadataField.Developer,
    GameMetadataField.Publisher,
)

/** Legacy field set without [GameMetadataField.Description], for the carousel. */
val carouselLegacyMetadataFields: Set<GameMetadataField> =
    legacyAllMetadataFields - GameMetadataField.Description

/** Serialize the subset in declared field order. */
fun Set<GameMetadataField>.encodeGameMetadataFields(): String =
    GameMetadataField.entries.filter { it in this }.joinToString(",") { it.name }

/**
 * Returns `null` when [csv] is null. Otherwise decodes valid names (possibly empty set).
 */
fun decodeGameMetadataFields(csv: String?): Set<GameMetadataField>? {
    // Null stays distinct from the empty set, so callers can tell an unset value from one saved
    // with no fields.
    if (csv == null) return null
    // An empty string splits into one blank entry that matches no name, so "" decodes to an empty
    // set. Names are trimmed, so "Genre, Developer" decodes both. Unknown names are dropped and
    // repeats collapse.
    return csv.split(',')
        .map { it.trim() }
        .mapNotNull { name -> GameMetadataField.entries.find { it.name == name } }
        .toSet()
}

/** Enum `name` strings for a `StringSet` payload. */
fun Set<GameMetadataField>.toStoredNames(): Set<String> =
    mapTo(linkedSetOf()) { it.name }

/** Decode a `StringSet` payload. Unknown names are ignored. */
fun decodeGameMetadataFieldNames(names: Set<String>): Set<GameMetadataField> =
    GameMetadataField.entries.filter { it.name in names }.toSet()

/** Maps a legacy boolean to [fieldsWhenOn] when on, or to an empty set when off. */
fun legacyShowMetadataAsFields(show: Boolean, fieldsWhenOn: Set<GameMetadataField>): Set<GameMetadataField> =
    if (show) fieldsWhenOn else emptySet()

/** Immutable toggle helper used when the user checks/unchecks a field. */
fun Set<GameMetadataField>.toggled(field: GameMetadataField, on: Boolean): Set<GameMetadataField> =
    if (on) this + field else this - field
