/*
 * Lays out a game's options screen inside a BoxWithConstraints: a header with the title and
 * quick-action controls, a row of four tabs, the selected tab's content, and a confirmation
 * request for deleting selected media. All inputs arrive as constructor properties, and invoke
 * reads the available width and height to choose between a stacked and an inline header. Gamepad
 * movement is set up by hand with focusProperties and shared FocusRequesters, and every focus
 * request in the tab effects runs only after waiting one frame with withFrameNanos. The caller
 * shares several MutableStates (tab focus flags, last-focused item ids, pending focus targets,
 * confirmation flags), and this code both reads and writes them. Tab changes go through switchTab,
 * which clears the delete confirmation flags before reporting the new tab.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.InputModeManager
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.fastAny
import androidx.compose.ui.util.fastFirstOrNull
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.MediaSource
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.modifiers.gamepadScroll

/**
 * Plain values such as requestInitialFocus, overlayHasFocus, overlayFocusRestoreToken,
 * selectedCount and contentTab are fixed for the life of an instance, so new values need a new
 * instance. The MutableState properties instead let this class and its caller read and write one
 * shared value. In the id states, an empty or blank lastFocused id counts as no item because of
 * ifBlank, and a null pendingFocusMediaIdState means no focus target is pending. Instances are
 * used like a composable function through the operator invoke.
 */
internal class OverviewBoxWithConstraintsContent(
    private val selectedCount: Int,
    private val overlayCallbacks: GameOptionsOverlayCallbacks,
    private val mediaEditCallbacks: GameOptionsMediaEditCallbacks,
    private val onExit: () -> Unit,
    private val state: GameOptionsUiState,
    private val dropdownHostState: GamepadDropdownHostState,
    private val emulatorButtonFocusRequester: FocusRequester,
    private val headerCallbacks: GameOptionsHeaderCallbacks,
    private val displayPreferenceButtonFocusRequester: FocusRequester,
    private val collectionCallbacks: GameOptionsCollectionCallbacks,
    private val collectionsButtonFocusRequester: FocusRequester,
    private val favoriteButtonFocusRequester: FocusRequester,
    private val hideButtonFocusRequester: FocusRequester,
    private val isCollectionsDropdownExpandedState: MutableState<Boolean>,
    private val showHideConfirmationState: MutableState<Boolean>,
    private val contentTab: ContentTab,
    private val latestOverlayHasFocusState: State<Boolean>,
    private val inputModeManager: InputModeManager,
    private val tabNav: SettingsTabNavigationButtons,
    private val infoTabFocusRequester: FocusRequester,
    private val soundManager: SoundManager,
    private val onContentTabChange: (ContentTab) -> Unit,
    private val coverTabFocusRequester: FocusRequester,
    private val mediaTabFocusRequester: FocusRequester,
    private val audioTabFocusRequester: FocusRequester,
    private val infoTabFocusedState: MutableState<Boolean>,
    private val showBatchDeleteConfirmState: MutableState<Boolean>,
    private val showDeleteConfirmationState: MutableState<Boolean>,
    private val coverTabFocusedState: MutableState<Boolean>,
    private val mediaTabFocusedState: MutableState<Boolean>,
    private val audioTabFocusedState: MutableState<Boolean>,
    private val requestInitialFocus: Boolean,
    private val overlayFocusRestoreToken: Int,
    private val overlayHasFocus: Boolean,
    private val metadataCallbacks: GameOptionsMetadataCallbacks,
    private val onSave: () -> Unit,
    private val isOverlayPickerOpen: Boolean,
    private val overlayOverrideCallbacks: GameOptionsOverlayOverrideCallbacks,
    private val mediaCallbacks: GameOptionsMediaCallbacks,
    private val overlayEditFocusRequester: FocusRequester,
    private val screenshots: List<MediaItem>,
    private val fanart: List<MediaItem>,
    private val videos: List<MediaItem>,
    private val isFullscreenViewerOpen: Boolean,
    private val hasAnyMedia: Boolean,
    private val audioPickerLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val audioCallbacks: GameOptionsAudioCallbacks,
    private val lastFocusedCoverIdState: MutableState<String>,
    private val pendingOverlayEditFocusState: MutableState<Boolean>,
    private val lastFocusedMediaIdState: MutableState<String>,
    private val pendingFocusMediaIdState: MutableState<String?>,
    private val isAudioLibraryOpenState: MutableState<Boolean>,
) {
    // Takes the constraints scope rather than a size so the layout follows the real space the
    // parent BoxWithConstraints measured. It builds the header, then the tab row and tab content,
    // then the batch delete effect, all in one Column.
    @Composable
    operator fun invoke(constraintsScope: BoxWithConstraintsScope) {
        // Both bounds are Dp values; maxHeight also caps the content area further down.
        val maxWidth = constraintsScope.maxWidth
        val maxHeight = constraintsScope.maxHeight
        // With a height of zero or less, maxWidth / maxHeight would divide by zero, so a fixed
        // ratio is used instead.
        val headerWidthUsesFallback = maxHeight <= 0.dp
        val headerWidthRatio =
            if (headerWidthUsesFallback) {
                // This fallback sits exactly on the stacking threshold below, so an unknown height
                // always gives the stacked header.
                1.5f
            } else {
                // Dp divided by Dp yields a plain Float. For example, 900dp by 400dp gives 2.25,
                // and 600dp by 500dp gives 1.2.
                maxWidth / maxHeight
            }
        // Stacks when the space is not clearly wider than tall or when the width is under the
        // squeezed threshold. Example: 2.25 with a wide container stays inline, 1.2 stacks, and a
        // wide ratio in a narrow container also stacks.
        val isHeaderStacked =
            headerWidthRatio <= 1.5f || maxWidth < ContainerWidthDefaults.GameOptionsHeaderSqueezed
        // Items sit at the start and are spaced by the small spacing dimension. The content Column
        // below is capped at maxHeight, so the header and content together can exceed the box.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)),
            horizontalAlignment = Alignment.Start,
        ) {
            // Header: exit button, title, then emulator / display / collections / favorite / hide controls.
            // Narrow header stacks title above platform name.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Exit button is touch-only; it never takes gamepad focus.
                IconButton(
                    onClick = onExit,
                    modifier =
                        Modifier.focusProperties {
                            // Directional moves skip this button and it can never be a focus
                            // target, but touch clicks still call onExit.
                            canFocus = false
                        },
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = null,
                    )
                }

                // A weighted child in a Row is measured after the unweighted controls, so the
                // title block takes whatever width is left and shrinks first.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // The stacked form keeps both lines to a single line with an ellipsis so the
                    // header height stays small.
                    if (isHeaderStacked) {
                        Text(text = state.game.effectiveTitle, style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.fillMaxWidth())
                        Text(text = state.game.platformName, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    } else {
                        // Bottom alignment lines up the bottom edges of the larger title and the
                        // smaller platform name.
                        Row(horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.spacing_small)), verticalAlignment = Alignment.Bottom) {
                            // With weight(1f, fill = false), the title may grow to the leftover
                            // width but no wider than its text, so the platform name sits right
                            // after it. Long titles wrap to two lines instead of pushing the name
                            // out.
                            Text(
                                text = state.game.effectiveTitle,
                                style = MaterialTheme.typography.headlineSmall,
                                color = MaterialTheme.colorScheme.onSurface,
                                modifier = Modifier.weight(1f, fill = false),
                                maxLines = 2,
                            )
                            // The platform name is not weighted, so it is measured before the
                            // title and always gets its full single line.
                            Text(
                                text = state.game.platformName,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1,
                            )
                        }
                    }
                }

                // These two flags decide which header controls exist. The left and right
                // neighbours of each control below are chosen from them, so a missing control is
                // skipped in the chain.
                val hasEmulators = state.availableEmulators.isNotEmpty()
                val hasDualScreen = state.isDualScreenAvailable
                // While editing, every header control and tab refuses focus, so the gamepad cannot
                // leave the edited content for the header.
                val canFocusHeader = !state.isEditing

                // --- 1. Emulator Selection Dropdown ---
                if (hasEmulators) {
                    // Created only when at least one emulator is available, so its requester is
                    // named as a neighbour only when hasEmulators is true.
                    EmulatorDropdown(
                        availableEmulators = state.availableEmulators,
                        selectedPlayerUniqueId = state.selectedPlayerUniqueId,
                        isEnabled = !state.isSaving,
                        hostState = dropdownHostState,
                        onDropdownVisibilityChanged = overlayCallbacks.onDropdownVisibilityChanged,
                        modifier =
                            Modifier.focusProperties {
                                // Disabled while saving through isEnabled, and unfocusable while
                                // editing through canFocus.
                                canFocus = canFocusHeader
                                // Up is always cancelled (dropdowns are at top of layout)
                                up = FocusRequester.Cancel
                                // Left-most control in the header chain
                                left = FocusRequester.Cancel
                                // Example: with dual screen the chain is emulator, display,
                                // collections, favorite, hide; without it, right jumps straight to
                                // collections.
                                right =
                                    if (hasDualScreen) {
                                        displayPreferenceButtonFocusRequester
                                    } else {
                                        collectionsButtonFocusRequester
                                    }
                            },
                        buttonFocusRequester = emulatorButtonFocusRequester,
                        onSelect = headerCallbacks.onSelectEmulator,
                    )
                }

                // --- 2. Dual Screen display preference (only when dual-screen is available) ---
                if (hasDualScreen) {
                    // Present only when dual screen is available. It sits between the emulator
                    // dropdown and collections in the focus chain.
                    DisplayPreferenceDropdown(
                        displayPreference = state.displayPreference,
                        isEnabled = !state.isSaving,
                        hostState = dropdownHostState,
                        onDropdownVisibilityChanged = overlayCallbacks.onDropdownVisibilityChanged,
                        modifier =
                            Modifier.focusProperties {
                                // Same focus rules as the other header controls: none while
                                // editing, and up is cancelled.
                                canFocus = canFocusHeader
                                up = FocusRequester.Cancel
                                // Left: emulator dropdown if present, otherwise this is the left edge
                                left =
                                    if (hasEmulators) {
                                        // Moving left returns to the emulator button only when
                                        // that dropdown was created above.
                                        emulatorButtonFocusRequester
                                    } else {
                                        // Without emulators this dropdown is the left edge, so
                                        // moving left is cancelled rather than escaping the row.
                                        FocusRequester.Cancel
                                    }
                                // Right: always point to Collections
                                right = collectionsButtonFocusRequester
                            },
                        buttonFocusRequester = displayPreferenceButtonFocusRequester,
                        onSelect = headerCallbacks.onSetDisplayPreference,
                    )
                }

                // --- 3. Collections Multi-Select Dropdown ---
                CollectionsDropdown(
                    userCollections = state.userCollections,
                    gameCollectionIds = state.gameCollectionIds,
                    isLoading = state.isLoadingCollections,
                    isEnabled = !state.isSaving,
                    hostState = dropdownHostState,
                    onLoadCollections = collectionCallbacks.onLoadCollections,
                    onDropdownVisibilityChanged = overlayCallbacks.onDropdownVisibilityChanged,
                    onApplyPendingChanges = collectionCallbacks.onUpdateCollectionMemberships,
                    onToggleCollectionMembership = collectionCallbacks.onToggleCollectionMembership,
                    onExpandedChange = { expanded ->
                        isCollectionsDropdownExpandedState.value = expanded
                    },
                    modifier =
                        Modifier.focusProperties {
                            // Collections is always shown, so it is the fixed middle of the chain;
                            // favorite points left to it whatever controls come before it.
                            canFocus = canFocusHeader
                            up = FocusRequester.Cancel
                            // Left: nearest control to the left, or the left edge
                            left =
                                if (hasDualScreen) {
                                    // Picks the nearest control that exists: display preference
                                    // first, then emulator. With neither, moving left is
                                    // cancelled.
                                    displayPreferenceButtonFocusRequester
                                } else if (hasEmulators) {
                                    emulatorButtonFocusRequester
                                } else {
                                    FocusRequester.Cancel
                                }
                            // Right: always point to Favorite
                            right = favoriteButtonFocusRequester
                        },
                    buttonFocusRequester = collectionsButtonFocusRequester,
                )

                // --- 4. Favorite toggle button (placed left of hide) ---
                GameOptionsQuickActionButton(
                    icon = if (state.game.isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                    contentDescription =
                        stringResource(
                            if (state.game.isFavorite) R.string.game_options_unfavorite else R.string.game_options_favorite,
                        ),
                    isEnabled = !state.isSaving,
                    isActive = state.game.isFavorite,
                    containerColor = if (state.game.isFavorite) {
                        // Only the favorite state gets the error container colours; when it is not
                        // a favorite, null is passed for both container and content colour.
                        MaterialTheme.colorScheme.errorContainer
                    } else {
                        null
                    },
                    contentColor = if (state.game.isFavorite) {
                        MaterialTheme.colorScheme.onErrorContainer
                    } else {
                        null
                    },
                    buttonFocusRequester = favoriteButtonFocusRequester,
                    onClick = { headerCallbacks.onToggleFavorite(state.game.id, state.game.platformId) },
                    modifier =
                        Modifier.focusProperties {
                            // Favorite always sits between collections and hide, so both of its
                            // side neighbours are fixed.
                            canFocus = canFocusHeader
                            up = FocusRequester.Cancel
                            left = collectionsButtonFocusRequester
                            right = hideButtonFocusRequester
                        },
                )

                // --- 5. Hide from launcher button (destructive action at far right) ---
                GameOptionsQuickActionButton(
                    icon = Icons.Filled.VisibilityOff,
                    contentDescription = stringResource(R.string.hide_game_button),
                    isEnabled = !state.isSaving,
                    buttonFocusRequester = hideButtonFocusRequester,
                    onClick = { showHideConfirmationState.value = true },
                    modifier =
                        Modifier.focusProperties {
                            // Last control in the chain: right is cancelled, so the gamepad stops
                            // here. Its click above only sets showHideConfirmationState to true,
                            // and nothing else in this class reads that flag.
                            canFocus = canFocusHeader
                            up = FocusRequester.Cancel
                            // Left goes to favorite, right is at edge
                            left = favoriteButtonFocusRequester
                            right = FocusRequester.Cancel
                        },
                )
            }

            // Content Area - tab row plus the active tab's content, capped at the available height.
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(max = maxHeight),
                verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.game_options_spacing_xs)),
            ) {
                // Logos come from the UI state, while screenshots, fanart and videos come from
                // constructor properties; all four are combined in the Media tab.
                val logos = state.logos
                // Compact screens keep the Cover tab label short.
                // [LeftHint] [Info] [Cover] [Media] [Audio] [RightHint]
                val tabUsesCompactLabels = currentScreenSizeClass().isCompact
                // Each tab button reports focus through onFocusChanged into a shared MutableState,
                // and that value comes back as isFocused. Every tab refuses focus while editing.
                // Only Info cancels left and only Audio cancels right, so the gamepad cannot leave
                // the row sideways.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.game_options_spacing_xs)),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The hint label resource ids come from tabNav, so the text matches the
                    // current tab-switch buttons.
                    GameOptionsTabRowHint(
                        side = TabRowHintSide.Left,
                        label = stringResource(tabNav.leftLabelResId),
                    )

                    // Info tab
                    GameOptionsTabButton(
                        label = stringResource(R.string.game_options_tab_info),
                        isActive = contentTab == ContentTab.Info,
                        isFocused = infoTabFocusedState.value,
                        modifier =
                            Modifier.focusProperties {
                                // First tab: nothing further to the left
                                left = FocusRequester.Cancel
                            },
                        focusRequester = infoTabFocusRequester,
                        onFocusChanged = { hasFocus ->
                            infoTabFocusedState.value = hasFocus
                        },
                        onClick = {
                            switchTab(ContentTab.Info)
                        },
                        canFocus = !state.isEditing,
                    )

                    // Cover tab
                    GameOptionsTabButton(
                        label =
                            stringResource(
                                if (tabUsesCompactLabels) {
                                    // Compact screen classes get the shorter Cover label; the
                                    // other tabs use the same label at every size.
                                    R.string.game_options_tab_cover_compact
                                } else {
                                    R.string.game_options_tab_cover
                                },
                            ),
                        isActive = contentTab == ContentTab.Cover,
                        isFocused = coverTabFocusedState.value,
                        focusRequester = coverTabFocusRequester,
                        onFocusChanged = { hasFocus ->
                            coverTabFocusedState.value = hasFocus
                        },
                        onClick = {
                            switchTab(ContentTab.Cover)
                        },
                        canFocus = !state.isEditing,
                    )

                    // Media tab
                    GameOptionsTabButton(
                        label = stringResource(R.string.game_options_tab_media),
                        isActive = contentTab == ContentTab.Media,
                        isFocused = mediaTabFocusedState.value,
                        focusRequester = mediaTabFocusRequester,
                        onFocusChanged = { hasFocus ->
                            mediaTabFocusedState.value = hasFocus
                        },
                        onClick = {
                            switchTab(ContentTab.Media)
                        },
                        canFocus = !state.isEditing,
                    )

                    // Audio tab
                    GameOptionsTabButton(
                        label = stringResource(R.string.game_options_tab_audio),
                        isActive = contentTab == ContentTab.Audio,
                        isFocused = audioTabFocusedState.value,
                        modifier =
                            Modifier.focusProperties {
                                // Last tab: nothing further to the right
                                right = FocusRequester.Cancel
                            },
                        focusRequester = audioTabFocusRequester,
                        onFocusChanged = { hasFocus ->
                            audioTabFocusedState.value = hasFocus
                        },
                        onClick = {
                            switchTab(ContentTab.Audio)
                        },
                        canFocus = !state.isEditing,
                    )

                    // The right-hand hint mirrors the left one and takes its text from
                    // tabNav.rightLabelResId.
                    GameOptionsTabRowHint(
                        side = TabRowHintSide.Right,
                        label = stringResource(tabNav.rightLabelResId),
                    )
                }

                // --- MAIN TAB CONTENT ---
                // Focus may only leave the content upwards (back to the tab row).
                Box(
                    modifier =
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .focusProperties { exit = { direction -> if (direction == FocusDirection.Up) FocusRequester.Default else FocusRequester.Cancel } }
                            .focusGroup()
                            .pointerInput(contentTab) {
                                // Touch drags switch to touch mode and release the selected tab's focus
                                awaitEachGesture {
                                    // Listens on the Initial pass, which reaches this Box before
                                    // its children, and never consumes, so the tab content still
                                    // receives every event. A gesture whose first event has no
                                    // touch change, such as a mouse or stylus, ends at once and
                                    // the next one is awaited. The block is keyed on contentTab,
                                    // so a tab change restarts it with the new tab.
                                    val down =
                                        awaitPointerEvent(PointerEventPass.Initial)
                                            .changes
                                            .fastFirstOrNull { it.type == PointerType.Touch }
                                            ?: return@awaitEachGesture
                                    // Tracking the last position means a press that never moves,
                                    // such as a tap, never switches the input mode.
                                    var lastPosition = down.position
                                    // Runs until no pointer in the event is still pressed, so one
                                    // finger-down to finger-up sequence is one gesture.
                                    do {
                                        val event = awaitPointerEvent(PointerEventPass.Initial)
                                        // If the event no longer carries the first finger, the
                                        // loop stops and the gesture ends.
                                        val touch =
                                            event.changes.fastFirstOrNull {
                                                it.id == down.id && it.type == PointerType.Touch
                                            } ?: break
                                        // Example: a finger resting at the same point sends events
                                        // with an unchanged position and is ignored; the first
                                        // move to a new point goes on to the checks below.
                                        if (touch.position != lastPosition) {
                                            lastPosition = touch.position
                                            // Skips changes already consumed and skips while the
                                            // collections dropdown is open or an overlay holds
                                            // focus. These are read as live state values because
                                            // the block is keyed only on contentTab and would
                                            // otherwise see stale values.
                                            if (!touch.isConsumed &&
                                                !isCollectionsDropdownExpandedState.value &&
                                                !latestOverlayHasFocusState.value
                                            ) {
                                                // Switches the whole input mode to touch as soon as
                                                // a finger actually drags inside the content.
                                                inputModeManager.requestInputMode(InputMode.Touch)
                                                // Maps the current tab to its tab button's
                                                // requester; the when is exhaustive over the four
                                                // tabs.
                                                val selectedTabFocusRequester =
                                                    when (contentTab) {
                                                        ContentTab.Info -> infoTabFocusRequester
                                                        ContentTab.Cover -> coverTabFocusRequester
                                                        ContentTab.Media -> mediaTabFocusRequester
                                                        ContentTab.Audio -> audioTabFocusRequester
                                                    }
                                                // In Compose, freeFocus only has an effect when that
                                                // tab's focus is in the captured state; otherwise it
                                                // does nothing.
                                                selectedTabFocusRequester.freeFocus()
                                            }
                                        }
                                    } while (event.changes.fastAny { it.pressed })
                                }
                            },
                ) {
                    // Each branch keeps its own remembered values. When the branch leaves
                    // composition, requesters, scroll state and wasScraping are forgotten, and the
                    // Unit-keyed effects run again the next time that tab is shown.
                    when (contentTab) {
                        // The Info tab runs four focus effects: editing start, first open, return
                        // from an overlay, and end of a metadata scrape.
                        ContentTab.Info -> {
                            // === INFO TAB ===
                            val infoTitleFocusRequester = remember { FocusRequester() }
                            // Handed to InfoTabContent as namingFocusRequester and focused when
                            // editing begins.
                            val infoNamingFocusRequester = remember { FocusRequester() }

                            // Move focus into the naming field when editing starts.
                            LaunchedEffect(state.isEditing) {
                                // Runs on both edits of isEditing but acts only when editing turns
                                // on. The frame wait gives the naming field a chance to attach
                                // before it is focused.
                                if (!state.isEditing) return@LaunchedEffect
                                withFrameNanos { }
                                infoNamingFocusRequester.requestFocus()
                            }

                            // Initial focus when the screen opens.
                            LaunchedEffect(state.game.hasMissingMetadata, requestInitialFocus) {
                                // Keyed on requestInitialFocus and hasMissingMetadata, so it runs
                                // again if the metadata flag changes while initial focus is still
                                // requested.
                                if (!requestInitialFocus) return@LaunchedEffect
                                withFrameNanos { }
                                // When metadata is missing, focus goes to the Info tab button
                                // instead of the title field. The overlay and scrape effects use
                                // the same choice.
                                if (state.game.hasMissingMetadata) {
                                    infoTabFocusRequester.requestFocus()
                                } else {
                                    infoTitleFocusRequester.requestFocus()
                                }
                            }

                            // Restore focus when returning from an overlay.
                            LaunchedEffect(
                                overlayFocusRestoreToken,
                                overlayHasFocus,
                                state.game.hasMissingMetadata,
                                isCollectionsDropdownExpandedState.value,
                            ) {
                                // The token must be above zero before any restore happens. Nothing
                                // is restored while the overlay still has focus or the collections
                                // dropdown is open.
                                if (overlayFocusRestoreToken <= 0 ||
                                    overlayHasFocus ||
                                    isCollectionsDropdownExpandedState.value
                                ) {
                                    return@LaunchedEffect
                                }
                                withFrameNanos { }
                                // Checked again after the frame through the State, because
                                // overlayHasFocus is fixed for this instance while the State
                                // reports the current value.
                                if (latestOverlayHasFocusState.value) return@LaunchedEffect
                                if (state.game.hasMissingMetadata) {
                                    infoTabFocusRequester.requestFocus()
                                } else {
                                    infoTitleFocusRequester.requestFocus()
                                }
                            }

                            // Remembers across recompositions that a scrape was seen running, so
                            // focus moves only when a scrape started while this tab was shown.
                            var wasScraping by remember { mutableStateOf(false) }

                            // Refocus once a metadata scrape finishes.
                            LaunchedEffect(state.isScrapingMetadata) {
                                // Trace: isScrapingMetadata becomes true and sets wasScraping.
                                // Later it becomes false, the effect sees wasScraping, clears it
                                // and refocuses. Entering the tab with no scrape running never
                                // refocuses.
                                if (state.isScrapingMetadata) {
                                    wasScraping = true
                                    return@LaunchedEffect
                                }
                                if (!wasScraping) return@LaunchedEffect
                                wasScraping = false
                                withFrameNanos { }
                                if (state.game.hasMissingMetadata) {
                                    infoTabFocusRequester.requestFocus()
                                } else {
                                    infoTitleFocusRequester.requestFocus()
                                }
                            }

                            // Both requesters created here are passed down, so the effects above
                            // can focus the title and naming fields inside InfoTabContent.
                            InfoTabContent(
                                state = state,
                                callbacks = metadataCallbacks,
                                onSave = onSave,
                                hostState = dropdownHostState,
                                onDropdownVisibilityChanged = overlayCallbacks.onDropdownVisibilityChanged,
                                infoFocusRequester = infoTitleFocusRequester,
                                namingFocusRequester = infoNamingFocusRequester,
                            )
                        }

                        // The Cover tab focuses the first cover on entry, the last-focused cover
                        // when edit mode turns on, and a pending edit control or cover when
                        // returning from an overlay.
                        ContentTab.Cover -> {
                            // === COVER TAB ===
                            val covers = state.game.allCovers
                            // Cover ids are the keys of coverItemFocusRequesters, and lookups by
                            // id return null for ids not in the set, for example a deleted cover.
                            val focusables = covers.map { it.id }.toSet()
                            val coverItemFocusRequesters = rememberFocusRequesters(focusables)

                            // Used whenever no id is known or the id has no requester.
                            // CoverTabContent receives it as defaultFocusRequester.
                            val defaultCoverFocusRequester = remember { FocusRequester() }
                            // Null when the game has no covers, which sends the effects below to
                            // their fallbacks.
                            val initialCoverId = covers.firstOrNull()?.id
                            // Keyed on the first cover id, so it runs on entry and again whenever
                            // a different cover becomes first, such as after the first one is
                            // removed.
                            LaunchedEffect(initialCoverId) {
                                val target =
                                    initialCoverId
                                        ?.let { focusId -> coverItemFocusRequesters[focusId] }
                                        ?: defaultCoverFocusRequester
                                withFrameNanos { }
                                target.requestFocus()
                            }

                            // Restore focus when edit mode toggles.
                            LaunchedEffect(state.isEditingMedia) {
                                // Acts only when edit mode turns on. Example:
                                // lastFocusedCoverIdState is "" and the covers are [a, b], so
                                // ifBlank gives null, focusId falls to a, and a's requester is
                                // focused.
                                if (state.isEditingMedia) {
                                    val focusId = lastFocusedCoverIdState.value.ifBlank { null } ?: initialCoverId
                                    val editTarget =
                                        focusId
                                            ?.let { coverItemFocusRequesters[it] }
                                            ?: defaultCoverFocusRequester
                                    withFrameNanos { }
                                    editTarget.requestFocus()
                                }
                            }

                            // Restore focus when returning from an overlay.
                            LaunchedEffect(
                                overlayFocusRestoreToken,
                                overlayHasFocus,
                                initialCoverId,
                                lastFocusedCoverIdState.value,
                                isCollectionsDropdownExpandedState.value,
                                isOverlayPickerOpen,
                                pendingOverlayEditFocusState.value,
                            ) {
                                // Besides the checks the other tabs make, the Cover tab also waits
                                // while the overlay picker is open.
                                if (overlayFocusRestoreToken <= 0 ||
                                    overlayHasFocus ||
                                    isOverlayPickerOpen ||
                                    isCollectionsDropdownExpandedState.value
                                ) {
                                    return@LaunchedEffect
                                }
                                withFrameNanos { }
                                if (latestOverlayHasFocusState.value) return@LaunchedEffect

                                // A pending request to focus the overlay edit control wins over
                                // cover focus. The flag is cleared before focusing, so it is used
                                // only once.
                                if (pendingOverlayEditFocusState.value) {
                                    pendingOverlayEditFocusState.value = false
                                    overlayEditFocusRequester.requestFocus()
                                    return@LaunchedEffect
                                }

                                // Example: the last-focused id names a cover that was deleted. The
                                // lookup returns null; covers still exist, so the default
                                // requester is used. With no covers at all, focus goes back to the
                                // Cover tab button.
                                val focusId = lastFocusedCoverIdState.value.ifBlank { null } ?: initialCoverId
                                val target =
                                    focusId?.let { coverItemFocusRequesters[it] }
                                        ?: if (initialCoverId != null) defaultCoverFocusRequester else coverTabFocusRequester
                                target.requestFocus()
                            }

                            // Stable tracking callback for calculator return focus
                            val onTrackFocus =
                                remember {
                                    { id: String -> lastFocusedCoverIdState.value = id }
                                }

                            // onTrackFocus is remembered once, so the same lambda instance is
                            // passed on every recomposition. It writes the focused cover id into
                            // lastFocusedCoverIdState, which the effects above read. The overlay
                            // edit requester is passed down as channelSelectorFocusRequester.
                            CoverTabContent(
                                state = state,
                                callbacks = overlayOverrideCallbacks,
                                setActiveCover = mediaCallbacks.onSetActiveCover,
                                onRequestDelete = { showDeleteConfirmationState.value = true },
                                scrapeMediaWrapper = mediaCallbacks.onScrapeMediaType,
                                selectMediaWrapper = mediaCallbacks.onSelectMediaFromGallery,
                                toggleEditModeWrapper = mediaEditCallbacks.onToggleEditMediaSelection,
                                hostState = dropdownHostState,
                                onDropdownVisibilityChanged = overlayCallbacks.onDropdownVisibilityChanged,
                                coverItemFocusRequesters = coverItemFocusRequesters,
                                onTrackFocus = onTrackFocus,
                                defaultFocusRequester = defaultCoverFocusRequester,
                                channelSelectorFocusRequester = overlayEditFocusRequester,
                            )
                        }

                        // The Media tab focuses the first item on entry, then restores focus after
                        // edit mode, the fullscreen viewer, delete or reset, and overlays.
                        ContentTab.Media -> {
                            // === MEDIA TAB (Screenshots, Fanart, Logos, Videos) ===
                            state.selectedMediaIds.size
                            (screenshots + fanart + logos + videos).count { it.source != MediaSource.EXTERNAL_FOLDER }
                            // Remembered inside the branch, so the grid scrolls back to the top
                            // each time the Media tab is entered.
                            val mediaScrollState = rememberScrollState()
                            // Aggregate media items from all types
                            val media = screenshots + fanart + logos + videos

                            // Focus Requesters for each media item
                            val itemFocusRequesters =
                                rememberFocusRequesters(media.map { it.id }.toSet())
                            // Used when no item id is known or the id has no requester. The
                            // fanart, logo and video requesters are only passed down to
                            // MediaGridContent.
                            val defaultFocusRequester = remember { FocusRequester() }
                            val fanartFocusRequester = remember { FocusRequester() }
                            val logoFocusRequester = remember { FocusRequester() }
                            val videoFocusRequester = remember { FocusRequester() }

                            // Order follows screenshots, fanart, logos, videos. Example: no
                            // screenshots and fanart [f1] gives f1; with no media at all it is
                            // null.
                            val firstItemId = media.firstOrNull()?.id

                            // Focus first item when the Media tab is entered
                            LaunchedEffect(Unit) {
                                // Keyed on Unit, so it runs once each time the Media tab enters
                                // composition.
                                val target =
                                    firstItemId
                                        ?.let { focusId -> itemFocusRequesters[focusId] }
                                        ?: defaultFocusRequester
                                withFrameNanos { }
                                target.requestFocus()
                            }

                            // Restore focus when edit mode toggles.
                            LaunchedEffect(state.isEditingMedia) {
                                // Acts only when edit mode turns on, preferring the last-focused
                                // item over the first one and falling back to the default
                                // requester.
                                if (state.isEditingMedia) {
                                    val focusId = lastFocusedMediaIdState.value.ifBlank { null } ?: firstItemId
                                    val editTarget =
                                        focusId
                                            ?.let { itemFocusRequesters[it] }
                                            ?: defaultFocusRequester
                                    withFrameNanos { }
                                    editTarget.requestFocus()
                                }
                            }

                            // Return focus to the last viewed item when the fullscreen viewer closes
                            LaunchedEffect(isFullscreenViewerOpen) {
                                // Also runs when the tab is first composed with the viewer closed,
                                // not only when the viewer closes. It does nothing when there is
                                // no media or no requester for the chosen id.
                                if (isFullscreenViewerOpen || !hasAnyMedia) return@LaunchedEffect
                                val focusId = lastFocusedMediaIdState.value.ifBlank { null } ?: firstItemId
                                val target = focusId?.let { itemFocusRequesters[it] } ?: return@LaunchedEffect
                                withFrameNanos { }
                                target.requestFocus()
                            }

                            // Consume pending focus from Delete/Reset
                            LaunchedEffect(pendingFocusMediaIdState.value) {
                                // Reads the id set after a delete or reset. If that id has no
                                // requester, for example because it is not in the current media,
                                // nothing is focused.
                                val currentMediaId = pendingFocusMediaIdState.value ?: return@LaunchedEffect
                                val requester = itemFocusRequesters[currentMediaId] ?: return@LaunchedEffect
                                withFrameNanos { }
                                requester.requestFocus()
                            }

                            // Clear the pending focus target once it has been handled
                            LaunchedEffect(pendingFocusMediaIdState.value) {
                                // Clears the pending id one frame later. Setting it to null
                                // changes the key of both pending effects, and on that rerun both
                                // return at once.
                                if (pendingFocusMediaIdState.value == null) return@LaunchedEffect
                                withFrameNanos { }
                                pendingFocusMediaIdState.value = null
                            }

                            // Restore focus when returning from an overlay.
                            LaunchedEffect(
                                overlayFocusRestoreToken,
                                overlayHasFocus,
                                firstItemId,
                                lastFocusedMediaIdState.value,
                                isCollectionsDropdownExpandedState.value,
                            ) {
                                // Same guard as the other tabs: no restore before the token is
                                // positive, while an overlay has focus, or while the collections
                                // dropdown is open.
                                if (overlayFocusRestoreToken <= 0 ||
                                    overlayHasFocus ||
                                    isCollectionsDropdownExpandedState.value
                                ) {
                                    return@LaunchedEffect
                                }
                                withFrameNanos { }
                                if (latestOverlayHasFocusState.value) return@LaunchedEffect

                                // Fallback order: the requester for the last-focused or first id,
                                // then the default requester if any media exists, else the Media
                                // tab button.
                                val focusId = lastFocusedMediaIdState.value.ifBlank { null } ?: firstItemId
                                val target =
                                    focusId?.let { itemFocusRequesters[it] }
                                        ?: if (firstItemId != null) defaultFocusRequester else mediaTabFocusRequester
                                target.requestFocus()
                            }

                            // Fills the weighted content Box so the grid has a bounded size to
                            // scroll within.
                            Box(
                                modifier = Modifier.fillMaxSize(),
                            ) {
                                // Edit mode uses a different bottom padding dimension from normal
                                // browsing; the top padding is the same in both.
                                val sectionPadding = dimensionResource(R.dimen.game_options_section_padding)
                                val bottomPadding =
                                    if (state.isEditingMedia) {
                                        dimensionResource(R.dimen.game_options_media_edit_bottom_padding)
                                    } else {
                                        dimensionResource(R.dimen.game_options_media_bottom_padding)
                                    }
                                // verticalScroll and gamepadScroll share one scroll state, so
                                // touch and gamepad scrolling move the same position. The padding
                                // comes after the scroll modifiers, so it sits inside the scrolled
                                // content and scrolls with it.
                                MediaSectionGrid(
                                    4,
                                    Modifier
                                        .fillMaxWidth()
                                        .verticalScroll(mediaScrollState)
                                        .gamepadScroll(mediaScrollState)
                                        .padding(top = sectionPadding, bottom = bottomPadding),
                                ) {
                                    // Receives the same requesters the effects above focus, and
                                    // lastFocusedMediaIdState, the value those effects read when
                                    // restoring focus.
                                    MediaGridContent(
                                        screenshots = screenshots,
                                        fanart = fanart,
                                        logos = logos,
                                        videos = videos,
                                        state = state,
                                        overlayCallbacks = overlayCallbacks,
                                        mediaEditCallbacks = mediaEditCallbacks,
                                        mediaCallbacks = mediaCallbacks,
                                        dropdownHostState = dropdownHostState,
                                        itemFocusRequesters = itemFocusRequesters,
                                        defaultFocusRequester = defaultFocusRequester,
                                        fanartFocusRequester = fanartFocusRequester,
                                        logoFocusRequester = logoFocusRequester,
                                        videoFocusRequester = videoFocusRequester,
                                        lastFocusedMediaIdState = lastFocusedMediaIdState,
                                    )
                                }
                            }
                        }

                        // The Audio tab always puts focus on the select button, both on entry and
                        // after an overlay closes.
                        ContentTab.Audio -> {
                            // === AUDIO TAB ===
                            val audioSelectFocusRequester = remember { FocusRequester() }
                            // The manage and export requesters are only passed down; no effect
                            // here focuses them.
                            val audioManageFocusRequester = remember { FocusRequester() }
                            val audioExportFocusRequester = remember { FocusRequester() }

                            // Initial focus on the primary action button
                            LaunchedEffect(Unit) {
                                // Keyed on Unit, so focus lands on the select button each time the
                                // Audio tab enters composition.
                                withFrameNanos { }
                                audioSelectFocusRequester.requestFocus()
                            }

                            // Restore focus when returning from an overlay.
                            LaunchedEffect(
                                overlayFocusRestoreToken,
                                overlayHasFocus,
                                isCollectionsDropdownExpandedState.value,
                            ) {
                                // Same guard as the other tabs, then the live overlay check after
                                // the frame wait.
                                if (overlayFocusRestoreToken <= 0 ||
                                    overlayHasFocus ||
                                    isCollectionsDropdownExpandedState.value
                                ) {
                                    return@LaunchedEffect
                                }
                                withFrameNanos { }
                                if (latestOverlayHasFocusState.value) return@LaunchedEffect
                                audioSelectFocusRequester.requestFocus()
                            }
                            AudioTabContent(
                                state = state,
                                audioSelectFocusRequester = audioSelectFocusRequester,
                                audioManageFocusRequester = audioManageFocusRequester,
                                audioExportFocusRequester = audioExportFocusRequester,
                                onBrowseBackgroundMusic =
                                    {
                                        audioPickerLauncher.launch("audio/*")
                                    },
                                onManageAudio = {
                                    isAudioLibraryOpenState.value = true
                                },
                                onClearBackgroundMusic = audioCallbacks.onClearBackgroundMusic,
                            )
                        }
                    }
                }
            }

            // --- Delete Batch Confirmation ---
            val deleteSelectedTitle = stringResource(R.string.game_options_delete_selected_title)
            // The count is placed into the message here, during composition, because
            // stringResource cannot be called from inside the effect's coroutine.
            val deleteSelectedMessage = stringResource(R.string.game_options_delete_selected_message, selectedCount)
            val deleteLabel = stringResource(R.string.game_options_delete)
            // Keyed on the flag and the count, so raising the flag again, or a count change while
            // it is raised, reruns the effect.
            LaunchedEffect(showBatchDeleteConfirmState.value, selectedCount) {
                // One-shot: the flag is lowered at once, before the count check, so a request with
                // nothing selected is dropped, not kept.
                if (!showBatchDeleteConfirmState.value) return@LaunchedEffect
                showBatchDeleteConfirmState.value = false
                // Example: with the flag raised and selectedCount 0, the flag is cleared and no
                // confirmation is requested; with 3, the request carries the message formatted for
                // 3.
                if (selectedCount <= 0) return@LaunchedEffect
                // Confirming runs onDeleteSelectedMedia; this code only builds the request with
                // its title, message and button label.
                overlayCallbacks.onRequestConfirmation(
                    GameOptionsConfirmationRequest(
                        title = deleteSelectedTitle,
                        message = deleteSelectedMessage,
                        confirmText = deleteLabel,
                        onConfirm = mediaEditCallbacks.onDeleteSelectedMedia,
                    ),
                )
            }
        }
    }

    // Switches the visible content tab and drops any pending delete confirmation.
    internal fun switchTab(targetTab: ContentTab) {
        // Both delete confirmation flags are lowered before the tab change is reported, so a
        // confirmation raised on one tab does not carry over to the next.
        showBatchDeleteConfirmState.value = false
        showDeleteConfirmationState.value = false
        onContentTabChange(targetTab)
    }
}
