/*
 * Names the two platform browser layouts, slides or grid.
 */
package com.obnelia.launcher.ui.home

enum class PlatformBrowserViewMode {
    Slides,
    Grid,
}
