package com.obnelia.launcher.ui.home.viewmodels

/**
 * Identity of a game within a collection, used to key recently-removed collection games.
 * The platformId is part of the key so games from different platforms that share a romId
 * don't collide in the map.
 */
internal data class CollectionGameKey(
    val collectionId: String,
    val romId: String,
    val platformId: String,
)
