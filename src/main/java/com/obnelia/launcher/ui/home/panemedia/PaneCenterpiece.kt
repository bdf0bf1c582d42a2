package com.obnelia.launcher.ui.home.panemedia

/**
 * The view that owns the pane's primary media (centerpiece). `None` means the pane paints no body.
 */
enum class PaneCenterpiece {
    /** The staged screenshot or the video. */
    ScreenshotVideo,

    /** The cover fills the centerpiece. */
    Cover,

    /** The logo is the centerpiece. */
    Logo,

    /** No logo, no screenshot, no video: the pane paints no body region. */
    None,
}
