package com.obnelia.launcher.events

/**
 * Centralized event system for data consistency across the app.
 */
sealed class DataEvent {
    /**
     * Emitted when a game's data changes (favorites, metadata, etc.)
     * Contains the ROM ID and changed data type
     */
    data class GameUpdated(
        val romId: String,
        val platformId: String,
        val updateType: GameUpdateType,
        val favoriteStatus: Boolean? = null
    ) : DataEvent()

    /**
     * Emitted when platform view configuration changes
     */
    data class ViewConfigChanged(val targetId: String) : DataEvent()

    /**
     * Emitted when collection structure changes
     */
    data class CollectionUpdated(val collectionId: String) : DataEvent()

    /**
     * Emitted when collection games change (add/remove)
     */
    data class CollectionGamesChanged(
        val collectionId: String,
        val romId: String? = null,
        val platformId: String? = null,
        val wasAdded: Boolean? = null
    ) : DataEvent()

    /**
     * Emitted when a new collection is created
     */
    data class CollectionCreated(val collectionId: String) : DataEvent()

    /**
     * Emitted when a collection is deleted
     */
    data class CollectionDeleted(val collectionId: String) : DataEvent()

    /**
     * Emitted when RetroAchievements credentials/profile changes or are cleared
     */
    data object RaProfileUpdated : DataEvent()

    /**
     * Emitted when RetroAchievements local user data (cached progress/game IDs) is cleared
     */
    data object RaUserDataCleared : DataEvent()

    /**
     * Emitted when a game's explicit RetroAchievements link is created or removed.
     * raGameId is null when the link was removed.
     */
    data class RaLinkChanged(
        val romId: String,
        val platformId: String,
        val raGameId: Int? = null
    ) : DataEvent()

    /**
     * Emitted when a game's sourced RetroAchievements progress snapshot changes
     * after a refresh.
     */
    data class RaProgressRefreshed(
        val romId: String,
        val platformId: String,
        val raGameId: Int
    ) : DataEvent()

    /**
     * Hint that a sourced RetroAchievements signature for a ROM may have changed.
     * Carries only the ROM and platform IDs.
     */
    data class RaProgressMaybeChanged(
        val romId: String,
        val platformId: String
    ) : DataEvent()

    /**
     * Emitted when only the per-game RetroAchievements selected display mode changes
     * (e.g. via quick-switch). Distinct from DataEvent.RaLinkChanged.
     */
    data class RaDisplayModeChanged(
        val romId: String,
        val platformId: String,
        val raGameId: Int? = null
    ) : DataEvent()

    /**
     * Emitted when the Settings "Wall Preview Rules" change.
     */
    data object RaWallPreviewSettingsChanged : DataEvent()

    /**
     * Emitted when a platform's games list changes (scan, reset, etc.)
     */
    data class PlatformGamesUpdated(val platformId: String) : DataEvent()

    /**
     * Emitted when a platform's media folder changes (video import, delete)
     */
    data class PlatformMediaUpdated(val platformId: String) : DataEvent()
}
