package com.obnelia.launcher.data.scraping.provider

/**
 * Shape classes for SteamGridDB image queries, each carrying the
 * comma-separated dimensions to request for that shape.
 */
enum class SteamGridDbShapeClass(val dimensionQuery: String) {
    PORTRAIT("600x900,342x482,660x930"),

    SQUARE("512x512,1024x1024"),

    LANDSCAPE("460x215,920x430"),

    WIDE("920x430");

    companion object {
        /** Maps a width/height ratio to its shape class; ratios above 2.0 are WIDE. */
        fun classify(aspectRatio: Float): SteamGridDbShapeClass {
            // NaN fails every comparison and ends up WIDE.
            return when {
                aspectRatio < 0.75f -> PORTRAIT
                // Both ranges include 1.6, and the first matching branch wins, so exactly 1.6 is
                // SQUARE and exactly 2.0 is LANDSCAPE.
                aspectRatio in 0.75f..1.6f -> SQUARE
                aspectRatio in 1.6f..2.0f -> LANDSCAPE
                else -> WIDE
            }
        }
    }
}
