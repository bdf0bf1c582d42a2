/*
 * Holds the titles and loading flags that drive alphabet scrolling.
 */
package com.obnelia.launcher.ui.home

data class AlphabetScrollSource(
    val titles: List<String>,
    val isReady: Boolean,
    val shouldLoadAllGames: Boolean,
    val favoritesPrefixCount: Int = 0
)
