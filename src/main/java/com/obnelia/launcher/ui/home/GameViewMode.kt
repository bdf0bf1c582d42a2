/*
 * Enumerates three view modes, each carrying a display label and a settings flag.
 */
package com.obnelia.launcher.ui.home

/**
 * UI view mode selection
 */
enum class GameViewMode(val displayName: String, val hasSettings: Boolean) {
    List("List", hasSettings = true),
    Carousel("Carousel", hasSettings = true),
    Grid("Grid", hasSettings = true)
}
