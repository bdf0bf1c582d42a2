package com.obnelia.launcher.ui.home

object SystemCollections {
    const val FAVORITES_ID = "favorites_collection"
    const val RECENTLY_PLAYED_ID = "recent_collection"
    const val COLLECTIONS_ID = "collections_platform"
    const val ALL_GAMES_ID = "all_collection"

    val ALL_IDS = setOf(ALL_GAMES_ID, FAVORITES_ID, RECENTLY_PLAYED_ID, COLLECTIONS_ID)

    /**
     * Same four ids as ALL_IDS in display order; a new collection id belongs in both.
     */
    val DISPLAY_ORDER = listOf(ALL_GAMES_ID, FAVORITES_ID, RECENTLY_PLAYED_ID, COLLECTIONS_ID)

    fun isSystemCollection(id: String): Boolean = id in ALL_IDS

    /**
     * Returns true when sorting applies to [id] as a platform: for All Games, and for real
     * platforms that are neither a system collection nor one of [userCollectionIds].
     */
    fun sortAppliesToPlatform(id: String, userCollectionIds: Set<String>): Boolean {
        // All Games is a system collection yet stays sortable; user collections never are.
        return id == ALL_GAMES_ID || (!isSystemCollection(id) && id !in userCollectionIds)
    }

    /** True when [id] is the virtual "Collections" platform. */
    fun isCollectionsPlatform(id: String): Boolean = id == COLLECTIONS_ID

    const val RECENT_LIMIT = 20
}
