/*
 * Enumerates two entry sources for the collection editor, carrying no extra data.
 */
package com.obnelia.launcher.ui.home

enum class CollectionEditorEntrySource {
    PlatformEdit,
    HomeCollectionsGrid,
}
