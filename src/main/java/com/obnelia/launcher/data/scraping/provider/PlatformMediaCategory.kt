/*
 * Names the kinds of platform-level image that each PlatformMediaResult carries as its category.
 */
package com.obnelia.launcher.data.scraping.provider

/** Platform-level media types. */
enum class PlatformMediaCategory {
    LOGO,
    ICON,
    BACKGROUND,
    FANART,
    CONSOLE_ART,
    BANNER,
    BOXART,
    OTHER,
}
