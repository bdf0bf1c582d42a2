package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.data.preferences.WallViewPreferences
import com.obnelia.launcher.data.repositories.AppSettingsRepository
import com.obnelia.launcher.events.AppEventBus
import com.obnelia.launcher.events.DataEvent
import com.obnelia.launcher.ui.home.CollectionEditorEntrySource
import com.obnelia.launcher.ui.home.PlatformBrowserViewMode
import com.obnelia.launcher.ui.home.PlatformCardForeground
import com.obnelia.launcher.ui.home.PlatformGridCardShape
import com.obnelia.launcher.ui.home.PlatformGridOrientation
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.WallGameAchievementsMode
import com.obnelia.launcher.ui.home.WallGameForeground
import com.obnelia.launcher.ui.home.WallGameSettings
import com.obnelia.launcher.ui.home.WallPlatformForeground
import com.obnelia.launcher.ui.home.WallPlatformPreviewMode
import com.obnelia.launcher.ui.home.WallPlatformSettings
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.settings.CollectionEditorTab
import com.obnelia.launcher.ui.home.settings.PlatformEditorTab
import com.obnelia.launcher.ui.secondary.WallWidgetCallbacks
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.reflect.KFunction

/**
 * Holds settings actions for the home screen. Plain settings go to AppSettingsRepository, wall
 * view settings go to WallViewPreferences, and platform and collection editor navigation goes
 * through the settings UI state.
 */
class SettingsViewModel(
    private val appSettingsRepository: AppSettingsRepository,
    private val appEventBus: AppEventBus,
    private val wallViewPreferences: WallViewPreferences,
) : ViewModel() {

    /**
     * Read by the platform card guards below, so their checks depend on this state matching the
     * stored settings.
     */
    private val _settingsUiState = MutableStateFlow(SettingsUiState())

    fun setCustomWallpaperUri(uri: String?) {
        appSettingsRepository.setCustomWallpaperUri(uri)
    }

    fun setPlatformSlidesForeground(foreground: PlatformCardForeground) {
        appSettingsRepository.setPlatformSlidesForeground(foreground)
    }

    fun setShowPlatformGameCount(show: Boolean) {
        appSettingsRepository.setShowPlatformGameCount(show)
    }

    fun setShowPlatformRandomButton(show: Boolean) {
        appSettingsRepository.setShowPlatformRandomButton(show)
    }

    fun setShowPlatformGamePreview(show: Boolean) {
        appSettingsRepository.setShowPlatformGamePreview(show)
        // Game preview and last played are mutually exclusive. Turning one on turns the other off,
        // while turning one off leaves the other as it was.
        if (show) appSettingsRepository.setShowPlatformLastPlayed(false)
    }

    fun setShowPlatformLastPlayed(show: Boolean) {
        appSettingsRepository.setShowPlatformLastPlayed(show)
        // Same exclusivity as setShowPlatformGamePreview, seen from the other side.
        if (show) appSettingsRepository.setShowPlatformGamePreview(false)
    }

    fun setShowPlatformBackground(show: Boolean) {
        appSettingsRepository.setShowPlatformBackground(show)
    }

    fun setWallPlatformShowBackground(show: Boolean) {
        wallViewPreferences.updatePlatformSettings { it.copy(showBackground = show) }
    }

    fun setWallPlatformForeground(foreground: WallPlatformForeground) {
        wallViewPreferences.updatePlatformSettings { it.copy(foreground = foreground) }
    }

    fun setWallPlatformPreviewMode(mode: WallPlatformPreviewMode) {
        wallViewPreferences.updatePlatformSettings { it.copy(previewMode = mode) }
    }

    fun setWallGameForeground(foreground: WallGameForeground) {
        wallViewPreferences.updateGameSettings { it.copy(foreground = foreground) }
    }

    fun setWallGameShowAchievements(show: Boolean) {
        wallViewPreferences.updateGameSettings { it.copy(showAchievements = show) }
        // Achievement settings also post RaWallPreviewSettingsChanged so listeners refresh the
        // wall preview. Foreground and metadata changes only update the preferences.
        appEventBus.tryEmitData(DataEvent.RaWallPreviewSettingsChanged)
    }

    fun setWallGameAchievementsMode(mode: WallGameAchievementsMode) {
        wallViewPreferences.updateGameSettings { it.copy(achievementsMode = mode) }
        appEventBus.tryEmitData(DataEvent.RaWallPreviewSettingsChanged)
    }

    fun setWallGameMetadataFields(fields: Set<GameMetadataField>) {
        wallViewPreferences.updateGameSettings { it.copy(metadataFields = fields) }
    }

    /**
     * Each callback is a reference bound to this ViewModel instance, so the returned object keeps
     * the ViewModel reachable while it is held.
     */
    fun buildWallWidgetCallbacks(): WallWidgetCallbacks = object : WallWidgetCallbacks {
        override val onWallPlatformShowBackgroundChanged: KFunction<Unit> = ::setWallPlatformShowBackground
        override val onWallPlatformForegroundChanged: KFunction<Unit> = ::setWallPlatformForeground
        override val onWallPlatformPreviewModeChanged: KFunction<Unit> = ::setWallPlatformPreviewMode
        override val onWallGameForegroundChanged: KFunction<Unit> = ::setWallGameForeground
        override val onWallGameShowAchievementsChanged: KFunction<Unit> = ::setWallGameShowAchievements
        override val onWallGameAchievementsModeChanged: KFunction<Unit> = ::setWallGameAchievementsMode
        override val onWallGameMetadataFieldsChanged: KFunction<Unit> = ::setWallGameMetadataFields
    }

    fun setPlatformCardShowBackground(show: Boolean) {
        // A platform card must keep a background or a foreground. Hiding the background while the
        // foreground is Hide is dropped silently, with no error.
        if (!show && _settingsUiState.value.platformCardForeground == PlatformCardForeground.Hide) return
        appSettingsRepository.setPlatformCardShowBackground(show)
    }

    fun setPlatformCardForeground(foreground: PlatformCardForeground) {
        // Mirror of the background guard: Hide is refused while the background is off, so a card
        // is never left blank.
        if (foreground == PlatformCardForeground.Hide && !_settingsUiState.value.platformCardShowBackground) return
        appSettingsRepository.setPlatformCardForeground(foreground)
    }

    fun setPlatformBrowserViewMode(mode: PlatformBrowserViewMode) {
        appSettingsRepository.setPlatformBrowserViewMode(mode)
    }

    fun setPlatformBrowserGridColumns(columns: Int) {
        appSettingsRepository.setPlatformBrowserGridColumns(columns)
    }

    fun setPlatformBrowserGridCardShape(shape: PlatformGridCardShape) {
        appSettingsRepository.setPlatformBrowserGridCardShape(shape)
    }

    fun setPlatformBrowserGridOrientation(orientation: PlatformGridOrientation) {
        appSettingsRepository.setPlatformBrowserGridOrientation(orientation)
    }

    fun setPlatformBrowserGridAnimateActiveCard(animate: Boolean) {
        appSettingsRepository.setPlatformBrowserGridAnimateActiveCard(animate)
    }

    fun setPlatformBrowserGridAnimateAllBackgrounds(animate: Boolean) {
        appSettingsRepository.setPlatformBrowserGridAnimateAllBackgrounds(animate)
    }

    fun setPlatformBrowserGridShowCardOutline(show: Boolean) {
        appSettingsRepository.setPlatformBrowserGridShowCardOutline(show)
    }

    fun setAutoUpdateCheckEnabled(enabled: Boolean) {
        appSettingsRepository.setAutoUpdateCheckEnabled(enabled)
    }

    /**
     * Clears the editing platform and every collection editor field so nothing from an earlier
     * edit carries into the add screen.
     */
    fun startAddPlatform() {
        updateSettingsState {
            it.copy(
                platformScreen = PlatformScreen.Add,
                editingPlatform = null,
                platformCollectionEditorReturnScreenOnCancel = false,
                selectedCollectionForEdit = null,
                collectionEditorInitialTab = CollectionEditorTab.Info,
                collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
            )
        }
    }

    fun startEditPlatform(
        platform: PlatformWithDetails,
        tab: PlatformEditorTab = PlatformEditorTab.Setup,
    ) {
        updateSettingsState {
            it.copy(
                platformScreen = PlatformScreen.Edit,
                editingPlatform = platform,
                platformCollectionEditorReturnScreenOnCancel = false,
                selectedCollectionForEdit = null,
                collectionEditorInitialTab = CollectionEditorTab.Info,
                platformEditorInitialTab = tab,
                collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
            )
        }
    }

    /**
     * Uses PlatformEdit as the entry source, as does the one-argument startEditCollection.
     */
    fun startAddCollection() = startAddCollection(CollectionEditorEntrySource.PlatformEdit)

    /**
     * With no platform under edit, the collections platform is looked up by its fixed id. If it is
     * not in the list, editingPlatform stays null.
     */
    fun startAddCollection(entrySource: CollectionEditorEntrySource) {
        updateSettingsState {
            // Adding marks the editor to return to the platform edit screen on cancel. Editing an
            // existing collection sets this to false.
            val returnPlatformEdit = true
            val collPlatform = it.editingPlatform
                ?: it.platforms.find { p -> p.platform.id == "collections_platform" }
            it.copy(
                platformScreen = PlatformScreen.EditCollection,
                editingPlatform = collPlatform,
                platformCollectionEditorReturnScreenOnCancel = returnPlatformEdit,
                selectedCollectionForEdit = null,
                collectionEditorInitialTab = CollectionEditorTab.Info,
                collectionEditorEntrySource = entrySource,
            )
        }
    }

    fun startEditCollection(collection: UserCollection) {
        startEditCollection(collection, CollectionEditorEntrySource.PlatformEdit)
    }

    /**
     * Same platform fallback as startAddCollection, but with a collection preselected for editing.
     */
    fun startEditCollection(collection: UserCollection, entrySource: CollectionEditorEntrySource) {
        updateSettingsState {
            val returnPlatformEdit = false
            val collPlatform = it.editingPlatform
                ?: it.platforms.find { p -> p.platform.id == "collections_platform" }
            it.copy(
                platformScreen = PlatformScreen.EditCollection,
                editingPlatform = collPlatform,
                platformCollectionEditorReturnScreenOnCancel = returnPlatformEdit,
                selectedCollectionForEdit = collection,
                collectionEditorInitialTab = CollectionEditorTab.Info,
                collectionEditorEntrySource = entrySource,
            )
        }
    }

    fun cancelCollectionEditing() {
        updateSettingsState {
            val collPlatform = it.editingPlatform
                ?: it.platforms.find { p -> p.platform.id == "collections_platform" }
            // Cancel returns to the platform's Edit screen on its Setup tab when a platform is
            // known. Otherwise it falls back to the list.
            if (collPlatform != null) {
                it.copy(
                    platformScreen = PlatformScreen.Edit,
                    editingPlatform = collPlatform,
                    platformCollectionEditorReturnScreenOnCancel = false,
                    selectedCollectionForEdit = null,
                    collectionEditorInitialTab = CollectionEditorTab.Info,
                    platformEditorInitialTab = PlatformEditorTab.Setup,
                    collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
                )
            } else {
                // Reaching this branch means editingPlatform was already null, so it is left
                // untouched.
                it.copy(
                    platformScreen = PlatformScreen.List,
                    platformCollectionEditorReturnScreenOnCancel = false,
                    selectedCollectionForEdit = null,
                    collectionEditorInitialTab = CollectionEditorTab.Info,
                    collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
                )
            }
        }
    }

    /**
     * Clears editingPlatform, so a later startAddCollection falls back to the collections
     * platform.
     */
    fun cancelPlatformEditing() {
        updateSettingsState {
            it.copy(
                platformScreen = PlatformScreen.List,
                editingPlatform = null,
                platformCollectionEditorReturnScreenOnCancel = false,
                selectedCollectionForEdit = null,
                collectionEditorInitialTab = CollectionEditorTab.Info,
                collectionEditorEntrySource = CollectionEditorEntrySource.PlatformEdit,
            )
        }
    }
}
