package com.obnelia.launcher.data.scraping.index

/**
 * Merged media index: standard artwork (screenshots / fanart / logos / videos) plus the user's own
 * library (user covers / screenshots / fanart / logos / videos).
 * Every map's values are filename lists, except [logos], which maps to a single filename.
 *
 * Every field except [screenshots] and [fanart] defaults to an empty map.
 */
data class MediaIndex(
    val screenshots: Map<String, List<String>>,
    val fanart: Map<String, List<String>>,
    val logos: Map<String, String> = emptyMap(),
    val videos: Map<String, List<String>> = emptyMap(),
    /** User-owned covers, keyed like [screenshots]/[fanart]. */
    val userCovers: Map<String, List<String>> = emptyMap(),
    val userScreenshots: Map<String, List<String>> = emptyMap(),
    val userFanart: Map<String, List<String>> = emptyMap(),
    val userLogos: Map<String, List<String>> = emptyMap(),
    /** User-owned videos. */
    val userVideos: Map<String, List<String>> = emptyMap(),
) {
    /**
     * True only when all nine maps have no keys. A key whose filename list is empty still counts
     * as content and makes this false.
     */
    val isEmpty: Boolean
        get() = screenshots.isEmpty() && fanart.isEmpty() && logos.isEmpty() &&
            videos.isEmpty() && userCovers.isEmpty() && userScreenshots.isEmpty() &&
            userFanart.isEmpty() && userLogos.isEmpty() && userVideos.isEmpty()

    /**
     * Exact negation of [isEmpty], so one entry in any standard or user map is enough.
     */
    val isNotEmpty: Boolean
        get() = !isEmpty
}
