/*
 * Sort orders offered by game search, each mapped to a repository key.
 */
package com.obnelia.launcher.domain.usecase

enum class SearchSort {
    Relevance,
    Title,
    RecentlyPlayed,
    ReleaseDate,
}
