/*
 * Names the four outcomes an overlay picker Y action can take, including None.
 */
package com.obnelia.launcher.ui.home

enum class OverlayPickerYAction {
    DeleteCustom,
    DeleteLibrary,
    ClearOverlay,
    None,
}
