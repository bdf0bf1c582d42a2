package com.obnelia.launcher.ui.home.background

internal enum class VideoBackgroundPhase {
    /** The configured still background is on screen. */
    Still,
    /** A video is being prepared. */
    Preparing,
    /** The current video has rendered its first frame. */
    Live,
    /** Playback of the current URI has failed. */
    Failed
}
