package com.obnelia.launcher.ui.home.gameoptions

import com.obnelia.launcher.data.entities.GameMedia

/** Media events: scraping or picking a type, and changing which cover or media item is active. */
interface GameOptionsMediaCallbacks {
    val onScrapeMediaType: (MediaPickerType) -> Unit
    val onSelectMediaFromGallery: (MediaPickerType) -> Unit
    val onDeleteCoverArt: () -> Unit
    val onSetActiveCover: (GameMedia) -> Unit
    val onSetFavoriteMedia: (String, MediaPickerType) -> Unit
}
