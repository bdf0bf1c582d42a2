/*
 * Lists five kinds of media: cover, screenshot, fanart, logo and video.
 */
package com.obnelia.launcher.ui.home.gameoptions

enum class MediaPickerType {
    COVER,
    SCREENSHOT,
    FANART,
    LOGO,
    VIDEO,
}
