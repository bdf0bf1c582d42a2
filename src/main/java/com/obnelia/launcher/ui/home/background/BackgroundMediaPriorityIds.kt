package com.obnelia.launcher.ui.home.background

/**
 * Canonical IDs for background media priority.
 */
internal object BackgroundMediaPriorityIds {
    const val FANART = "fanart"
    const val SCREENSHOT = "screenshot"
    const val VIDEO = "video"

    val CANONICAL: List<String> = listOf(FANART, SCREENSHOT, VIDEO)

    /**
     * Drops unknown IDs and appends any missing canonical IDs; null or empty input yields
     * [CANONICAL].
     */
    fun sanitize(stored: List<String>?): List<String> {
        if (stored.isNullOrEmpty()) return CANONICAL
        val known = stored.filter { it in CANONICAL }
        // Stored order wins, and missing IDs follow in canonical order; e.g. [video, junk] gives
        // [video, fanart, screenshot]. Duplicates in stored are kept.
        return known + CANONICAL.filter { it !in known }
    }
}
