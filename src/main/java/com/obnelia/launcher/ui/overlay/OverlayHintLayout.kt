package com.obnelia.launcher.ui.overlay

internal enum class OverlayHintLayout {
    Fit,
    Wrap,
}
