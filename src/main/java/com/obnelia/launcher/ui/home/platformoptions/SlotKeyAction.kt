package com.obnelia.launcher.ui.home.platformoptions

/**
 * What a Game Options key press means on a media slot tile. Tiles that are not media slots
 * resolve to [NONE].
 */
enum class SlotKeyAction {
    /**
     * Declaration order fixes ordinal values, so reordering changes ordinal and compareTo results.
     */
    SWAP,
    SWAP_NOOP,
    CHOOSE,
    REMOVE,
    NONE,
}
