/*
 * Holds everything a game options screen shows and edits: metadata text inputs, busy and error
 * flags, emulator choice, media lists with their selection and pending deletion, collection
 * membership, where the screen was opened from, and display and overlay settings. As an immutable
 * data class it changes only through copy, and two derived properties read the current values on
 * each access.
 */
package com.obnelia.launcher.ui.home.gameoptions

import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.RomDetail
import com.obnelia.launcher.ui.home.EmulatorOption
import com.obnelia.launcher.ui.home.OverlayConfigRequest

/**
 * The text inputs take the game's scraped values, or an empty string when one is null, only at
 * construction. A later copy(game = ...) keeps the current inputs, because copy passes the
 * existing values instead of the defaults.
 */
data class GameOptionsUiState(
    val game: RomDetail,
    val nameInput: String = game.effectiveTitle,
    val genreInput: String = game.scrapedGenre ?: "",
    val releaseDateInput: String = game.scrapedReleaseDate ?: "",
    val publisherInput: String = game.scrapedPublisher ?: "",
    val developerInput: String = game.scrapedDeveloper ?: "",
    val descriptionInput: String = game.scrapedDescription ?: "",
    val isSaving: Boolean = false,
    val errorMessage: String? = null,
    val isEditing: Boolean = false,
    val isDownloadingCover: Boolean = false,
    val availableEmulators: List<EmulatorOption> = emptyList(),
    val selectedPlayerUniqueId: String? = null,
    val screenshots: List<MediaItem> = emptyList(),
    val fanart: List<MediaItem> = emptyList(),
    val logos: List<MediaItem> = emptyList(),
    val videos: List<MediaItem> = emptyList(),
    val isEditingMedia: Boolean = false,
    val selectedMediaIds: Set<String> = emptySet(),
    val mediaToDelete: MediaDeleteInfo? = null,
    val isScrapingMetadata: Boolean = false,
    val metadataScrapeError: String? = null,
    val userCollections: List<UserCollection> = emptyList(),
    val gameCollectionIds: Set<String> = emptySet(),
    val initialGameCollectionIds: Set<String> = emptySet(),
    val isLoadingCollections: Boolean = false,
    val sourcePlatformId: String? = null,
    val sourceCollectionId: String? = null,
    val wasHiddenInSession: Boolean = false,
    val displayPreference: DisplayPreference? = null,
    val isDualScreenAvailable: Boolean = false,
    val overlaySlot: GameOverlaySlotView? = null,
    val overlayPickerRequest: OverlayConfigRequest? = null,
) {
    // The game leaves the list it was opened from, so closing can't animate back into its tile.
    val shouldUseDetachedCloseAnimation: Boolean
        get() = wasHiddenInSession ||
            (sourcePlatformId == "favorites_collection" && !game.isFavorite) ||
            (
                sourcePlatformId == "collections_platform" &&
                    sourceCollectionId?.let { it !in gameCollectionIds } == true
                )

    // Set equality ignores order, so adding collection b to an initial {a} makes this true, and
    // removing b again makes it false. Both sets default to empty, so a new state reports no
    // pending change.
    val hasPendingCollectionMembershipChanges: Boolean
        get() = gameCollectionIds != initialGameCollectionIds
}
