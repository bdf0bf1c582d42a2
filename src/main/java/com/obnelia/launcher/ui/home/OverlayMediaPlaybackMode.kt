/*
 * Two playback policies: overlay media plays always, or only for the active item.
 */
package com.obnelia.launcher.ui.home

enum class OverlayMediaPlaybackMode {
    Always,
    ActiveItemOnly,
}
