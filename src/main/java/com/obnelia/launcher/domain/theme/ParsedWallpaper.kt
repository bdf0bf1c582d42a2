/*
 * Holds a theme's optional primary and secondary wallpaper paths.
 */
package com.obnelia.launcher.domain.theme

/** Per-theme wallpaper paths. */
data class ParsedWallpaper(
    val primaryPath: String? = null,
    val secondaryPath: String? = null,
) {
    /**
     * True only when neither path is set.
     */
    val isEmpty: Boolean get() = primaryPath == null && secondaryPath == null
}
