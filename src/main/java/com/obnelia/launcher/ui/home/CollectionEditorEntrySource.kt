package com.obnelia.launcher.ui.home

internal enum class CollectionEditorEntrySource {
    PlatformEdit,
    HomeCollectionsGrid,
}
