package com.obnelia.launcher.ui.home

/**
 * How an ordered game list is split into two segments: a leading
 * segment 0 and the remaining items as segment 1.
 */
internal sealed class WheelSegmentationStrategy {

    /**
     * Number of leading items in [games] that belong to segment 0. The
     * remaining items form segment 1.
     */
    abstract fun favoritesPrefixCount(games: List<GameTile>): Int

    /** No segmentation: always reports an empty leading segment. */
    data object None : WheelSegmentationStrategy() {
        override fun favoritesPrefixCount(games: List<GameTile>): Int = 0
    }

    /**
     * Counts the leading run of favorites in [games]; the first
     * non-favorite ends segment 0.
     */
    data object FavoritesPrefix : WheelSegmentationStrategy() {
        override fun favoritesPrefixCount(games: List<GameTile>): Int {
            // takeWhile stops at the first non-favorite, so later favorites fall into segment 1.
            // For example, [fav, fav, other, fav] gives 2, and an empty list gives 0.
            return games.takeWhile { it.isFavorite }.size
        }
    }

    companion object {
        /** Segmentation applies only to an active favorites-first sort. */
        fun forSortOrder(
            order: GameSortOrder,
            sortAppliesToActive: Boolean,
        ): WheelSegmentationStrategy {
            // An inactive sort always yields None, whatever the order.
            if (!sortAppliesToActive) return None
            return when (order) {
                // Alphabetical order does not group favorites at the front, so a prefix count
                // would not mark a segment.
                GameSortOrder.Alphabetical -> None
                GameSortOrder.FavoritesFirst -> FavoritesPrefix
            }
        }
    }
}
