/*
 * Holds library search filters, where isEmpty is true only when no platform, genre or favorites
 * restriction is set.
 */
package com.obnelia.launcher.domain.usecase

data class SearchFilters(
    val platformIds: Set<String> = emptySet(),
    val favoritesOnly: Boolean = false,
    val genres: Set<String> = emptySet(),
) {
    val isEmpty: Boolean
        get() = platformIds.isEmpty() && !favoritesOnly && genres.isEmpty()
}
