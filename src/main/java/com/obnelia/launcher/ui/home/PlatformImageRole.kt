/*
 * Role tags used in platform image cache keys; only BACKGROUND gets a size suffix.
 */
package com.obnelia.launcher.ui.home

internal object PlatformImageRole {
    const val BACKGROUND = "bg"
    const val LOGO = "logo"
    const val ICON = "icon"
}
