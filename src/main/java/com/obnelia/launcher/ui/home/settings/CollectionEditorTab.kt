package com.obnelia.launcher.ui.home.settings

/** Tabs inside the Collection Editor. */
enum class CollectionEditorTab {
    /**
     * Info is declared first, so it has ordinal zero and leads entries.
     */
    Info,
    Games
}
