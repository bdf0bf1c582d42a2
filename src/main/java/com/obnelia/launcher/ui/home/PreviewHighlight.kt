package com.obnelia.launcher.ui.home

/**
 * Élément mis en évidence dans l'aperçu.
 */
enum class PreviewHighlight {
    /**
     * None means nothing in the preview is highlighted.
     */
    None,
    Window,
    Frame,
}
