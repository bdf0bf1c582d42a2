/*
 * Four foreground choices for a wall platform: title, logo, icon, or none.
 */
package com.obnelia.launcher.ui.home

enum class WallPlatformForeground {
    Title,
    Logo,
    Icon,
    None,
}
