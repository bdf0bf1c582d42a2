package com.obnelia.launcher.ui.overlay

internal enum class OverlayHintSide {
    Leading,
    Trailing,
}
