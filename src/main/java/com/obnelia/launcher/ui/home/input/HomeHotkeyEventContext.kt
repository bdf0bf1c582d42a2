/*
 * Bundles the managers, UI state snapshots, browsing flags, indices and callbacks that hotkey
 * event handling reads from and calls into, so they travel as one value. It holds no logic of its
 * own, and every field is a read-only val, so a new state means building a new instance or calling
 * copy.
 */
package com.obnelia.launcher.ui.home.input

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.input.HotkeyManager
import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.CollectionTransitionState
import com.obnelia.launcher.ui.home.GameOptionsFlipState
import com.obnelia.launcher.ui.home.HomeActions
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.PlatformTransitionState
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState

/**
 * As a data class it gets equals, hashCode and copy over all twenty-four properties, and the
 * function-typed ones compare by reference. gameOptionsState is the only nullable field, so
 * readers must handle its absence.
 */
data class HomeHotkeyEventContext(
    val hotkeyManager: HotkeyManager,
    val soundManager: SoundManager,
    val actions: HomeActions,
    val state: HomeUiState,
    val gameOptionsState: GameOptionsUiState?,
    val gameOptionsFlipState: GameOptionsFlipState,
    val settingsState: SettingsUiState,
    val browsingLevel: BrowsingLevel,
    val isInsideCollectionView: Boolean,
    val platformTransition: PlatformTransitionState,
    val collectionTransition: CollectionTransitionState,
    val exitCollectionAnimated: () -> Unit,
    val hasGameOptionsOverlay: Boolean,
    val browsingContext: BrowsingContext,
    val inputResultHandler: InputResultHandler,
    val inputCallbacks: InputResultCallbacks,
    val activeIndex: Int,
    val canTriggerGameViewSelectorWithSelect: Boolean,
    val canTriggerPlatformViewSelectorWithSelect: Boolean,
    val openGameViewSelector: () -> Unit,
    val openPlatformViewSelector: () -> Unit,
    val isInCollectionsList: Boolean,
    val activeCollectionIndex: Int,
    val userCollections: List<UserCollection>
)
