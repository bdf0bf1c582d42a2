package com.obnelia.launcher.ui.home.settings

/** Tabs inside the Audio settings group. */
enum class AudioTab {
    /**
     * Reordering these entries changes every ordinal value.
     */
    BackgroundMusic,
    SoundEffects
}
