/*
 * Defines four fixed action constants that carry no data and compare by identity.
 */
package com.obnelia.launcher.ui.home

enum class OverlayEditorAction {
    Save,
    ChangeOverlay,
    Duplicate,
    Rename
}
