package com.obnelia.launcher.ui.home.platformoptions

/** Which layer is winning in a slot right now. */
enum class MediaSlotSource {
    THEME,
    MINE,
    /**
     * With DEFAULT winning, derive shows "no image" in front only when a theme layer exists.
     */
    DEFAULT,
}
