package com.obnelia.launcher.ui.home.platformoptions

/**
 * The supported types of custom media for a platform.
 */
enum class PlatformMediaType {
    /**
     * Exhaustive whens over this enum, such as the picker filter, must cover any added constant.
     */
    BACKGROUND,
    LOGO,
    ICON
}
