/*
 * Declares three priorities; ordinals rise from Optional to Essential.
 */
package com.obnelia.launcher.ui.overlay

enum class OverlayHintPriority {
    Optional,
    Secondary,
    Essential,
}
