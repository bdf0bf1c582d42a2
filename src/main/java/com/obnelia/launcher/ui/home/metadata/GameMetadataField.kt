package com.obnelia.launcher.ui.home.metadata

/**
 * A user-selectable game metadata field. Persisted as names via [encodeGameMetadataFields]
 * or [toStoredNames].
 */
enum class GameMetadataField {
    /**
     * Declaration order sets the encode and row order, and the names are persisted, so renaming
     * one drops it from saved data.
     */
    Description, Genre, ReleaseDate, Developer, Publisher
}
