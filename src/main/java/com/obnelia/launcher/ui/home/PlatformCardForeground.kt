/*
 * Lists the four choices for a platform card's face.
 */
package com.obnelia.launcher.ui.home

enum class PlatformCardForeground {
    Title,
    Logo,
    Icon,
    Hide
}
