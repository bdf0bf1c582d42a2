package com.obnelia.launcher.ui.home.slidelayout.editor

/** Reasons the editor is blocked. */
enum class EditorBlock {
    /**
     * Declaration order sets each reason's ordinal and place in entries.
     */
    NothingPlaced,
    DuplicateElement,
    SaveFailed,
}
