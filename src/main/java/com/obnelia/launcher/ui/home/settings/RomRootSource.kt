package com.obnelia.launcher.ui.home.settings

/** Describes how a ROM root was added. */
enum class RomRootSource {
    /** Detected automatically. */
    AUTO_DETECTED,
    /** Manually added by the user. */
    USER_ADDED,
    /** Taken from the legacy ROM folder setting. */
    LEGACY
}
