/*
 * Lists the two orders in which games can be sorted.
 */
package com.obnelia.launcher.ui.home

enum class GameSortOrder {
    Alphabetical,
    FavoritesFirst,
}
