package com.obnelia.launcher.domain.theme

/**
 * Canvas-layer asset paths carved from a theme folder. All optional.
 */
data class ParsedCanvas(
    /** Home-screen wallpaper. */
    val primaryPath: String? = null,
    /** The concept wall painted behind the browse surfaces. */
    val wallPath: String? = null,
    /** The game wall. */
    val wallGamePath: String? = null,
) {
    /** True when nothing was carved. */
    val isEmpty: Boolean
        get() = primaryPath == null && wallPath == null && wallGamePath == null
}
