package com.obnelia.launcher.ui.home.random

internal object RandomGameReel {
    /** A single game cannot be "randomly" picked - that is just that game again. */
    const val MIN_GAMES = 2

    const val POOL_SIZE = 30

    /**
     * A shuffled reel of the non-blank [names] other than [targetTitle], ending on [targetTitle];
     * empty when there are no non-blank names.
     */
    fun build(names: List<String>, targetTitle: String): List<String> {
        val distinct = names.filter { it.isNotBlank() }
        if (distinct.isEmpty()) return emptyList()
        // Every copy of the target is dropped and it is appended once, so it is always last:
        // ["A","B","A"] with "A" gives ["B","A"].
        return distinct.filterNot { it == targetTitle }.shuffled() + targetTitle
    }
}
