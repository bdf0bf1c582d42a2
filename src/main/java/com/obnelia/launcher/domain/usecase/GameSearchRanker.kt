package com.obnelia.launcher.domain.usecase

import com.obnelia.launcher.ui.home.GameTile
import java.util.Locale

/**
 * Pure, Android-free ranking/sort rules for game search.
 *
 * Kept free of scan/IO so the ranking and sort contracts can be tested in
 * isolation against representative and edge-case game sets.
 */
object GameSearchRanker {

    /** A four-digit year (19xx / 20xx) anywhere in the release-date string. */
    private val YEAR_REGEX = Regex("(19|20)\\d{2}")

    /** Word boundaries used to find title words that start with the query. */
    private val WORD_SEPARATORS = Regex("[\\s:_\\-./]+")

    /**
     * Order [games] for the relevance view, best match first:
     * exact title > title starting with the query > a title word starting with
     * the query > any other contains-match, then favorite before non-favorite,
     * then alphabetical (case-insensitive). Non-matching games are returned too
     * (ranked last).
     *
     * A blank [query] orders all games alphabetically (case-insensitive).
     */
    fun rank(games: List<GameTile>, query: String): List<GameTile> {
        // The query is trimmed and lowercased once, e.g. "  Zel " becomes "zel", so matchTier can
        // compare against lowercased titles directly.
        val q = query.trim().lowercase()
        // A blank query skips tiers and the favorite preference. sortedBy is stable, so titles
        // equal ignoring case keep their input order.
        if (q.isEmpty()) return games.sortedBy { it.title.lowercase() }
        return games
            .map { tile -> RankKey(tile, matchTier(tile.title, q), tile.title.lowercase()) }
            .sortedWith(
                compareBy<RankKey> { it.tier }
                    .thenByDescending { it.tile.isFavorite }
                    .thenBy { it.titleKey },
            )
            .map { it.tile }
    }

    /**
     * Order [games] using [sort] + [descending].
     *
     * - [SearchSort.Relevance] delegates to [rank] with [query].
     *   ([descending] is ignored.)
     * - [SearchSort.Title] orders by title (case-insensitive) in the chosen
     *   [descending] direction.
     * - [SearchSort.RecentlyPlayed] orders by [GameTile.lastPlayedAt]; games
     *   with **no** last-played value always sort last in **both** directions
     *   and are ordered alphabetically among themselves.
     * - [SearchSort.ReleaseDate] orders by the release year
     *   ([releaseYear]), with a missing year sorting last (alphabetically
     *   among themselves) in both directions.
     *
     * Relevance is the only mode in which [query] influences ordering.
     */
    fun sort(
        games: List<GameTile>,
        sort: SearchSort,
        descending: Boolean,
        query: String,
    ): List<GameTile> = when (sort) {
        SearchSort.Relevance -> rank(games, query)
        // Each title is paired with its lowercase key so the key is computed once per game, not on
        // every comparison.
        SearchSort.Title ->
            games
                .map { it to it.title.lowercase() }
                .sortedWith(directional(ascending = !descending) { it.second })
                .map { it.first }
        SearchSort.RecentlyPlayed -> sortByNullableKey(
            games,
            descending,
            absentValue = 0L,
        ) { it.lastPlayedAt }
        SearchSort.ReleaseDate -> sortByNullableKey(
            games,
            descending,
            absentValue = 0,
        ) { releaseYear(it.releaseDate) }
    }

    /**
     * Sort by a nullable [key] in [descending]/ascending order with the
     * **absent keys always last** and ordered alphabetically among themselves
     * (both directions), then alphabetically among equal present keys.
     * [absentValue] fills the missing key's slot so it still sorts by the same
     * direction-aware comparator; "missing is last" is asserted by an explicit
     * [Key.isMissing] flag compared *ascending* so it holds whether the
     * real keys ascend or descend. Generic so the long and int key types share
     * one implementation.
     */
    private fun <V : Comparable<V>> sortByNullableKey(
        games: List<GameTile>,
        descending: Boolean,
        absentValue: V,
        key: (GameTile) -> V?,
    ): List<GameTile> {
        /** Pre-computed sort keys for a nullable key (missing is last). */
        data class Key(
            val tile: GameTile,
            val isMissing: Boolean,
            val value: V,
            val titleKey: String,
        )

        return games
            .map { tile ->
                val value = key(tile)
                // absentValue only fills the non-null slot and never places an entry, because
                // isMissing is compared first.
                Key(tile, isMissing = value == null, value = value ?: absentValue, titleKey = tile.title.lowercase())
            }
            .sortedWith(
                compareBy<Key> { it.isMissing }
                    .then(directional(ascending = !descending) { it.value })
                    .thenBy { it.titleKey },
            )
            .map { it.tile }
    }

    /** A comparator on [selector] that is ascending when [ascending] is true. */
    private fun <T, K : Comparable<K>> directional(
        ascending: Boolean,
        selector: (T) -> K,
    ): Comparator<T> = if (ascending) compareBy(selector) else compareByDescending(selector)

    /**
     * The four-digit release year parsed from a free-form [releaseDate] string,
     * or `null` when it is blank/absent or carries no plausible year. Recognises
     * 19xx/20xx anywhere in the value, covering both a bare `YYYY` and an ISO
     * `YYYY-MM-DD`.
     */
    fun releaseYear(releaseDate: String?): Int? =
        releaseDate?.takeIf { it.isNotBlank() }?.let { YEAR_REGEX.find(it)?.value?.toIntOrNull() }

    /**
     * Normalize raw per-game `genre` strings -- which may hold one genre or a
     * comma/slash/semicolon-separated list -- into a distinct, sorted set of
     * genre options. Distinctness is case-insensitive; the first-seen spelling
     * is kept, and the result is sorted case-insensitively.
     * Returns an empty list for no genres.
     */
    fun parseGenreOptions(rawGenres: List<String>): List<String> {
        val byKey = LinkedHashMap<String, String>()
        for (raw in rawGenres) {
            for (part in raw.split(',', '/', ';')) {
                val genre = part.trim()
                // putIfAbsent keeps the first-seen spelling for each lowercase key.
                if (genre.isNotEmpty()) byKey.putIfAbsent(genre.lowercase(), genre)
            }
        }
        return byKey.values.sortedBy { it.lowercase() }
    }

    /**
     * Tally counts per distinct genre: normalize each raw `genre` string to its
     * distinct parts (dedup within an entry, case-insensitive), then add the
     * entry's count to each of its genres. Distinctness is case-insensitive --
     * on both the within-entry dedup and the cross-entry match -- so `Action`
     * and `action` form one bucket, named by the first-seen spelling; entries
     * with no genre are excluded.
     */
    fun tallyGenreCounts(rawGenreCounts: List<Pair<String, Int>>): Map<String, Int> {
        // Canonical spelling keyed by lowercase genre; count keyed by the same
        // canonical spelling -- so "Action" and "action" tally as one bucket.
        val canonical = HashMap<String, String>()
        // Insertion order keeps buckets in first-seen order in the returned map.
        val counts = LinkedHashMap<String, Int>()
        for ((genre, count) in rawGenreCounts) {
            // Dedup within one entry means "Action/action" adds its count once, not twice.
            val distinct = genre.split(',', '/', ';')
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .distinctBy { it.lowercase() }
            for (part in distinct) {
                // The first spelling seen across all entries names the bucket, so later "ACTION"
                // entries add to "Action".
                val key = canonical.getOrPut(part.lowercase()) { part }
                counts[key] = (counts[key] ?: 0) + count
            }
        }
        return counts
    }

    /** Lower is a stronger match. [query] is pre-lowercased. */
    private fun matchTier(title: String, query: String): Int {
        val lower = title.lowercase()
        if (lower == query) return 0
        if (lower.startsWith(query)) return 1
        // This catches non-leading words. For "the legend of zelda" with "zel", the word "zelda"
        // gives tier 2. A leading separator yields an empty first piece, which never starts with a
        // non-empty query.
        if (WORD_SEPARATORS.split(lower).any { it.startsWith(query) }) return 2
        // This is a mid-word match, e.g. "lda" inside "zelda" gives tier 3.
        if (query in lower) return 3
        // Non-matching titles stay in the result, ranked after every match.
        return 4
    }

    /** Pre-computed sort keys so tier/title are evaluated once per game. */
    private data class RankKey(val tile: GameTile, val tier: Int, val titleKey: String)
}
