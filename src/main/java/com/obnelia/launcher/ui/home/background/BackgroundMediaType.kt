package com.obnelia.launcher.ui.home.background

/** Background media layer types. */
enum class BackgroundMediaType {
    /**
     * Order matches CANONICAL: fanart, screenshot, video.
     */
    Fanart,
    Screenshot,
    Video,
    ;
}
