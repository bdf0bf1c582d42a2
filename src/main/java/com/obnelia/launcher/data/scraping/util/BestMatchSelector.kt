package com.obnelia.launcher.data.scraping.util

import com.obnelia.launcher.data.scraping.provider.GameSearchResult
import kotlin.math.abs

/**
 * Helper for selecting the best match from multiple game search results
 * Used to improve match accuracy when multiple games have similar names
 */
object BestMatchSelector {
    /**
     * Only whole words are replaced, because of the word boundaries below. For example, "Final
     * Fantasy VII" becomes "final fantasy 7", and a lone "x" or "i" becomes "10" or "1".
     */
    private val ROMAN_TO_ARABIC = mapOf(
        "xx" to "20",
        "xix" to "19",
        "xviii" to "18",
        "xvii" to "17",
        "xvi" to "16",
        "xv" to "15",
        "xiv" to "14",
        "xiii" to "13",
        "xii" to "12",
        "xi" to "11",
        "x" to "10",
        "ix" to "9",
        "viii" to "8",
        "vii" to "7",
        "vi" to "6",
        "v" to "5",
        "iv" to "4",
        "iii" to "3",
        "ii" to "2",
        "i" to "1",
    )

    /**
     * Select the best matching result from a list of candidates
     * Prioritizes:
     * 1. Exact name match (after normalization)
     * 2. Name contains query
     * 3. Query contains name
     * 4. All other results
     * Within the chosen group, the name closest in length to the query wins.
     */
    fun selectBest(
        results: List<GameSearchResult>,
        query: String,
    ): GameSearchResult? {
        if (results.isEmpty()) return null
        // A single result is returned without comparing it to the query at all.
        if (results.size == 1) return results.first()

        val normalizedQuery = normalizeForComparison(query)

        // A query made only of punctuation normalizes to blank. In that case input order decides
        // the result.
        if (normalizedQuery.isBlank()) {
            return results.firstOrNull()
        }

        val exact = mutableListOf<GameSearchResult>()
        val startsWith = mutableListOf<GameSearchResult>()
        val contained = mutableListOf<GameSearchResult>()
        val other = mutableListOf<GameSearchResult>()

        for (result in results) {
            val normalizedName = normalizeForComparison(result.name)
            when {
                // Each result lands in exactly one group. The first test that matches wins.
                normalizedName == normalizedQuery -> exact.add(result)
                normalizedName.contains(normalizedQuery) -> startsWith.add(result)
                normalizedName.isNotEmpty() && normalizedQuery.contains(normalizedName) -> contained.add(result)
                else -> other.add(result)
            }
        }

        // A lower group is used only when every higher group is empty.
        val preferred = when {
            exact.isNotEmpty() -> exact
            startsWith.isNotEmpty() -> startsWith
            contained.isNotEmpty() -> contained
            else -> other
        }

        // sortedBy is stable, so results with equal scores keep their input order.
        return preferred
            .sortedBy { result ->
                // Prefer names whose length is closest to the query's
                val resultNameLength = normalizeForComparison(result.name).length
                val queryLength = normalizedQuery.length
                // For a query length of 10, name lengths 12 and 8 both score 0.2, so they tie. The
                // divisor is forced to at least 1 to avoid dividing by zero.
                abs(1f - resultNameLength.toFloat() / queryLength.coerceAtLeast(1))
            }
            .firstOrNull()
    }

    /**
     * Normalize text for comparison
     * Converts to lowercase, substitutes Roman numerals, removes special chars
     */
    fun normalizeForComparison(text: String): String {
        var result = text.lowercase()
        for ((roman, arabic) in ROMAN_TO_ARABIC) {
            result = result.replace(Regex("\\b$roman\\b"), arabic)
        }
        // Numerals are substituted before punctuation is stripped, so "II:" still becomes "2".
        // Non-ASCII letters are removed.
        return result
            .replace(Regex("[^a-z0-9\\s]"), "")
            .replace(Regex("\\s+"), " ")
            .trim()
    }
}
