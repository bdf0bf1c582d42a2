package com.obnelia.launcher.ui.home

/**
 * Identifies which screen a VolumeRow belongs to.
 */
internal enum class VolumeScreen {
    Single,
    Primary,
    Secondary,
}
