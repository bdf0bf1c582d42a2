/*
 * Enumerates the tour cards. BASE gives the default order, and buildFeatureTourCards may append
 * WebUpload after it.
 */
package com.obnelia.launcher.managers

enum class FeatureTourCard {
    Controls,
    Browsing,
    Search,
    QuickScroll,
    Appearance,
    Media,
    WebUpload;

    companion object {
        val BASE: List<FeatureTourCard> = listOf(
            Controls,
            Browsing,
            Search,
            QuickScroll,
            Appearance,
            Media
        )
    }
}
