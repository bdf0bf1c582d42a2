/*
 * Immutable snapshot of the home screen's collection data: the collection list, game counts and
 * preview tiles keyed by String, and the selected collection id with its game tiles.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.UserCollection

data class CollectionsState(
    val collections: List<UserCollection> = emptyList(),
    val gameCounts: Map<String, Int> = emptyMap(),
    val previewGames: Map<String, List<GameTile>> = emptyMap(),
    val selectedCollectionId: String? = null,
    val selectedCollectionGames: List<GameTile> = emptyList(),
)
