/*
 * Declares two layout values, Fit and Wrap, without attached behavior.
 */
package com.obnelia.launcher.ui.overlay

enum class OverlayHintLayout {
    Fit,
    Wrap,
}
