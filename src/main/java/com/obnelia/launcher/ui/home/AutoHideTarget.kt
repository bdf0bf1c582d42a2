/*
 * Maps the active home view to a stable preference key, and cleans stored key sets against the
 * known keys. currentTargetKey picks the key from the browsing level and view mode, while
 * sanitizePreferenceKeys filters a stored set, using the platform grid default only when that set
 * is null.
 */
package com.obnelia.launcher.ui.home

/**
 * Identifica el visualizador activo para preferencias por contexto.
 */
enum class AutoHideTarget(val preferenceKey: String) {
    PlatformSlides("platform_slides"),
    PlatformGrid("platform_grid"),
    GameList("game_list"),
    GameGrid("game_grid"),
    GameCarousel("game_carousel");

    companion object {
        /**
         * Built once from every entry and used to drop unknown keys.
         */
        private val validKeys = entries.map { it.preferenceKey }.toSet()

        fun defaultPreferenceKeys(): Set<String> = setOf(PlatformGrid.preferenceKey)

        fun sanitizePreferenceKeys(keys: Set<String>?, defaultWhenNull: Set<String> = defaultPreferenceKeys()): Set<String> {
            if (keys == null) return defaultWhenNull
            // An empty set stays empty rather than defaulting; LinkedHashSet keeps input order, so
            // {"game_grid", "old"} yields {"game_grid"}.
            return keys.filterTo(LinkedHashSet()) { it in validKeys }
        }

        fun currentTargetKey(
            browsingLevel: BrowsingLevel,
            platformBrowserViewMode: PlatformBrowserViewMode,
            gameViewMode: GameViewMode
        ): String = when (browsingLevel) {
            BrowsingLevel.Platforms -> when (platformBrowserViewMode) {
                PlatformBrowserViewMode.Slides -> PlatformSlides.preferenceKey
                PlatformBrowserViewMode.Grid -> PlatformGrid.preferenceKey
            }
            BrowsingLevel.Games -> when (gameViewMode) {
                GameViewMode.List -> GameList.preferenceKey
                GameViewMode.Carousel -> GameCarousel.preferenceKey
                GameViewMode.Grid -> GameGrid.preferenceKey
            }
        }
    }
}
