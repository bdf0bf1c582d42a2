package com.obnelia.launcher.ui.overlay

/** Connector shown between two prompt icons when a hint has two bindings. */
enum class OverlayHintPromptJoin {
    /**
     * Both icons are still shown, just without connector text.
     */
    None,
    Or,
    And,
}
