package com.obnelia.launcher.domain.usecase

import androidx.compose.ui.graphics.Color
import com.obnelia.launcher.ui.home.GameTile
import org.junit.Assert.assertEquals
import org.junit.Test

class GameSearchRankerTest {

    private fun tile(title: String, favorite: Boolean = false, lastPlayedAt: Long? = null) =
        GameTile(id = title, title = title, subtitle = "", accent = Color.Black, isFavorite = favorite, lastPlayedAt = lastPlayedAt)

    @Test
    fun relevanceRanksExactThenPrefixThenWordThenContains() {
        val games = listOf(
            tile("Super Zelda Tale"),
            tile("Azelda"),
            tile("Zelda II"),
            tile("zelda"),
            tile("Metroid"),
        )

        val ranked = GameSearchRanker.rank(games, "  Zelda ").map { it.title }

        assertEquals(listOf("zelda", "Zelda II", "Super Zelda Tale", "Azelda", "Metroid"), ranked)
    }

    @Test
    fun favoritesWinWithinATierAndBlankQueryIsAlphabetical() {
        val games = listOf(tile("Mario Kart"), tile("Mario Bros", favorite = false), tile("Mario Party", favorite = true))

        assertEquals(
            listOf("Mario Party", "Mario Bros", "Mario Kart"),
            GameSearchRanker.rank(games, "mario").map { it.title },
        )
        assertEquals(
            listOf("Mario Bros", "Mario Kart", "Mario Party"),
            GameSearchRanker.rank(games, " ").map { it.title },
        )
    }

    @Test
    fun recentlyPlayedKeepsNeverPlayedLastInBothDirections() {
        val games = listOf(tile("B", lastPlayedAt = null), tile("C", lastPlayedAt = 10), tile("A", lastPlayedAt = null), tile("D", lastPlayedAt = 20))

        assertEquals(
            listOf("D", "C", "A", "B"),
            GameSearchRanker.sort(games, SearchSort.RecentlyPlayed, descending = true, query = "").map { it.title },
        )
        assertEquals(
            listOf("C", "D", "A", "B"),
            GameSearchRanker.sort(games, SearchSort.RecentlyPlayed, descending = false, query = "").map { it.title },
        )
    }
}
