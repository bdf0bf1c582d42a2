/*
 * Declares two side values, Leading and Trailing, without behavior.
 */
package com.obnelia.launcher.ui.overlay

enum class OverlayHintSide {
    Leading,
    Trailing,
}
