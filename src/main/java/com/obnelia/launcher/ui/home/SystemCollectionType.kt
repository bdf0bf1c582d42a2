/*
 * Pairs each system collection with its string id and default display name.
 */
package com.obnelia.launcher.ui.home

enum class SystemCollectionType(val id: String, val defaultName: String) {
    FAVORITES("favorites_collection", "Favorites"),
    RECENTLY_PLAYED("recent_collection", "Recently Played"),
    COLLECTIONS("collections_platform", "Collections"),
    ALL_GAMES("all_collection", "All Games");

    companion object {
        /**
         * Linear search over the entries; returns null for an unknown id.
         */
        fun fromId(id: String): SystemCollectionType? = entries.firstOrNull { it.id == id }
    }
}
