/*
 * Assembles a parameterized SELECT over roms from search text, platform, favorite and genre
 * filters, a sort key and a limit. build appends clauses and their bind values to one args list in
 * placeholder order, orderByFor may append two more for relevance, and the limit goes last.
 */
package com.obnelia.launcher.data.repository

/**
 * Builds the search/filter SQL used by the ROM search (LIKE escaping, genre matching,
 * sort ordering).
 */
object SearchRomsQueryBuilder {
    const val SORT_KEY_TITLE = "title"
    const val SORT_KEY_RELEASE = "release"
    const val SORT_KEY_RELEVANCE = "relevance"
    const val SORT_KEY_RECENT = "recent"

    private const val NAME_EXPR = "COALESCE(customName, displayName)"

    // Strips spaces and folds "/" and ";" into a single comma delimiter, then wraps the whole
    // string in commas so a genre can be matched as a whole token with a comma-bounded LIKE
    // rather than a plain substring match.
    private const val GENRE_TOKENS_EXPR =
        "(',' || REPLACE(REPLACE(REPLACE(COALESCE(scrapedGenre, ''), '/', ','), ';', ','), ' ', '') || ',')"

    data class BuiltQuery(val sql: String, val args: List<Any>)

    fun build(
        query: String,
        platformIds: Collection<String>,
        favoritesOnly: Boolean,
        genres: Collection<String>,
        sortKey: String,
        sortDescending: Boolean,
        limit: Int,
    ): BuiltQuery {
        /**
         * Hidden ROMs and rows with a parentM3uRomId set are excluded from every result.
         */
        val where = StringBuilder("isHidden = 0 AND parentM3uRomId IS NULL")
        val args = mutableListOf<Any>()

        val trimmed = query.trim()
        /**
         * A blank or whitespace-only query becomes empty here and adds no text filter.
         */
        val escaped = escapeLikeValue(trimmed)
        if (escaped.isNotEmpty()) {
            where.append(" AND ($NAME_EXPR LIKE ? ESCAPE '\\' OR fileName LIKE ? ESCAPE '\\' OR COALESCE(scrapedTitle, '') LIKE ? ESCAPE '\\')")
            val pattern = "%$escaped%"
            // One copy per column: query 50% becomes pattern %50\%% for name, fileName and
            // scrapedTitle.
            repeat(3) { args.add(pattern) }
        }

        if (platformIds.isNotEmpty()) {
            where.append(" AND platformId IN (")
            where.append(platformIds.joinToString(", ") { "?" })
            where.append(")")
            args.addAll(platformIds)
        }

        if (favoritesOnly) {
            where.append(" AND isFavorite = 1")
        }

        if (genres.isNotEmpty()) {
            where.append(" AND (")
            genres.forEachIndexed { index, genre ->
                if (index > 0) where.append(" OR ")
                where.append("$GENRE_TOKENS_EXPR LIKE ? ESCAPE '\\'")
                // Spaces are removed to match the stripped token list, so "Action RPG" binds
                // %,ActionRPG,% and matches "Action RPG/Shooter" but not "Action RPGs".
                args.add("%,${escapeLikeValue(genre.replace(" ", ""))},%")
            }
            where.append(")")
        }

        /**
         * Must run after all WHERE args are added, because relevance sorting appends its bind
         * values to the same list.
         */
        val orderBy = orderByFor(sortKey = sortKey, descending = sortDescending, escapedQuery = escaped, args = args)

        /**
         * The limit is added last because LIMIT ? is the final placeholder.
         */
        return BuiltQuery(
            sql = "SELECT * FROM roms WHERE $where ORDER BY $orderBy LIMIT ?",
            args = args.also { it.add(limit) },
        )
    }

    /**
     * Backslash is escaped first so the backslashes added for % and _ are not doubled; every LIKE
     * here declares ESCAPE '\\'.
     */
    private fun escapeLikeValue(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("%", "\\%")
            .replace("_", "\\_")
    }

    private fun orderByFor(
        sortKey: String,
        descending: Boolean,
        escapedQuery: String,
        args: MutableList<Any>,
    ): String {
        val direction = if (descending) "DESC" else "ASC"
        return when (sortKey) {
            SORT_KEY_RELEASE ->
                // Entries with no scraped release date always sort last regardless of direction.
                "(scrapedReleaseDate IS NULL OR scrapedReleaseDate = '') ASC, scrapedReleaseDate $direction, " +
                    "$NAME_EXPR COLLATE NOCASE ASC, platformId ASC, id ASC"
            // Exact name match ranks 0, prefix match 1, anything else 2; sortDescending has no
            // effect on this branch.
            SORT_KEY_RELEVANCE ->
                if (escapedQuery.isNotEmpty()) {
                    args.add(escapedQuery)
                    args.add("$escapedQuery%")
                    "CASE WHEN $NAME_EXPR COLLATE NOCASE LIKE ? ESCAPE '\\' THEN 0 " +
                        "WHEN $NAME_EXPR COLLATE NOCASE LIKE ? ESCAPE '\\' THEN 1 ELSE 2 END ASC, " +
                        "$NAME_EXPR COLLATE NOCASE ASC, platformId ASC, id ASC"
                } else {
                    "$NAME_EXPR COLLATE NOCASE $direction, platformId ASC, id ASC"
                }
            SORT_KEY_RECENT ->
                // Never-launched entries always sort last regardless of direction.
                "(lastLaunched IS NULL) ASC, lastLaunched $direction, " +
                    "$NAME_EXPR COLLATE NOCASE ASC, platformId ASC, id ASC"
            else -> "$NAME_EXPR COLLATE NOCASE $direction, platformId ASC, id ASC"
        }
    }
}
