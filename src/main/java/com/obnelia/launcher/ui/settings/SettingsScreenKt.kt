/*
 * Builds the settings screen. SettingsScreen owns the screen-level state: which dialog requests
 * are open, the focus flags and the two-step ROM root removal. It routes key-downs through
 * routeSettingsKeyDown before children see them. SettingsScreenPanelContent turns the three view
 * models into the values and callbacks that HomeSettingsPanel takes. Several LaunchedEffects share
 * hasFocus, contentHasFocus, the content latch and the overlay focus memory to move or restore
 * focus, some waiting a bounded number of frames. Deeper screens open overlays by setting requests
 * through composition locals, and the overlays are drawn here above the content.
 */
package com.obnelia.launcher.ui.settings

import android.content.res.Configuration
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.utils.RomFolderDetector
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.entities.ExternalFrontendId
import com.obnelia.launcher.data.entities.MediaType
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.input.SettingsToggleGuard
import com.obnelia.launcher.ui.home.AndroidAppSelectionDialog
import com.obnelia.launcher.ui.home.AndroidAppSelectionRequest
import com.obnelia.launcher.ui.home.CollectionEditorEntrySource
import com.obnelia.launcher.ui.home.ConfirmationDialogOverlay
import com.obnelia.launcher.ui.home.ConfirmationDialogRequest
import com.obnelia.launcher.ui.home.GamepadDropdownInTreeOverlay
import com.obnelia.launcher.ui.home.LocalAndroidAppSelectionHost
import com.obnelia.launcher.ui.home.LocalConfirmationDialogHost
import com.obnelia.launcher.ui.home.LocalGamepadDropdownHost
import com.obnelia.launcher.ui.home.LocalOverlayConfigHost
import com.obnelia.launcher.ui.home.OverlayConfigFlow
import com.obnelia.launcher.ui.home.OverlayConfigRequest
import com.obnelia.launcher.ui.home.PlatformScreen
import com.obnelia.launcher.ui.home.rememberGamepadDropdownHostState
import com.obnelia.launcher.ui.home.scraping.LocalScrapeDialogHost
import com.obnelia.launcher.ui.home.scraping.ScrapeDialogOverlay
import com.obnelia.launcher.ui.home.scraping.ScrapeDialogRequest
import com.obnelia.launcher.ui.home.settings.LocalSettingsFooterShortcutHost
import com.obnelia.launcher.ui.home.settings.LocalSettingsModalHost
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.SettingsFooterShortcutHost
import com.obnelia.launcher.ui.home.settings.SettingsModalHostState
import com.obnelia.launcher.ui.home.settings.navigation.LocalPlatformCardInnerFocusActive
import com.obnelia.launcher.ui.home.settings.navigation.LocalSettingsFocusMemoryContext
import com.obnelia.launcher.ui.home.settings.navigation.SettingsCloseResolution
import com.obnelia.launcher.ui.home.settings.navigation.SettingsContentEntryFocus
import com.obnelia.launcher.ui.home.settings.navigation.SettingsFocusMemoryContext
import com.obnelia.launcher.ui.home.settings.navigation.SettingsKeyRoute
import com.obnelia.launcher.ui.home.settings.navigation.SettingsKeyRoutingState
import com.obnelia.launcher.ui.home.settings.navigation.resolveSettingsCloseAction
import com.obnelia.launcher.ui.home.settings.navigation.routeSettingsKeyDown
import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel
import com.obnelia.launcher.ui.home.viewmodels.ScrapingViewModel
import com.obnelia.launcher.ui.home.viewmodels.SettingsViewModel
import com.obnelia.launcher.ui.modifiers.LocalSettingsOverlayFocusMemory
import com.obnelia.launcher.ui.modifiers.SettingsOverlayFocusMemory
import com.obnelia.launcher.ui.overlay.LocalOverlayTextEditingTracker
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker
import kotlinx.coroutines.launch
import androidx.compose.ui.platform.LocalContext
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.data.repository.PlatformJsonRepository
import com.obnelia.launcher.domain.theme.OverlayCardData
import com.obnelia.launcher.ui.home.EmulatorApp
import com.obnelia.launcher.ui.home.HomeSettingsPanel
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.rememberAppearanceGamesViewCallbacks
import com.obnelia.launcher.ui.home.settings.rememberAppearancePlatformBrowserCallbacks
import com.obnelia.launcher.ui.home.settings.rememberAppearanceThemeCallbacks
import com.obnelia.launcher.ui.home.settings.rememberDualScreenSettingsCallbacks
import com.obnelia.launcher.ui.home.settings.sections.DualScreenSettingsUiState
import com.obnelia.launcher.ui.home.gameoptions.findActivity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import com.obnelia.launcher.data.models.PlatformUpdateOptions
import com.obnelia.launcher.ui.home.HomeUiState
import com.obnelia.launcher.ui.home.settings.SettingsSection
import com.obnelia.launcher.ui.home.settings.navigation.SettingsBootstrapDirection
import com.obnelia.launcher.ui.home.settings.navigation.SettingsFocusScope
import com.obnelia.launcher.ui.home.viewmodels.ScrapingUiState
import com.obnelia.launcher.ui.secondary.ScreenConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig

/**
 * Upper bound, in frames, on how long the two overlay-close effects wait for the content pane to
 * regain focus. At one frame per loop pass this is twelve display frames, so a close that never
 * returns focus still ends the wait quickly instead of looping forever.
 */
private const val OVERLAY_CLOSE_FOCUS_RESTORE_MAX_ATTEMPTS = 12

// Settings screen root: wires the screen's state, focus handling, key routing and dialog overlays.
@Composable
fun SettingsScreen(
    settingsViewModel: SettingsViewModel,
    homeViewModel: HomeViewModel,
    scrapingViewModel: ScrapingViewModel,
    platforms: List<PlatformWithDetails>,
    romCounts: Map<String, Int>,
    onNavigateBack: () -> Unit,
    onTriggerPlatformWizard: () -> Unit,
    onRestartApp: () -> Unit = {},
    onSelectAssetsFolder: () -> Unit = {},
    onSelectBackupFile: () -> Unit = {},
    onAddRomRootFolder: () -> Unit = {},
    onRegrantRomFolder: (String) -> Unit = {},
    onSetPlatformOverride: (String) -> Unit = {},
    onRescanPlatformOverride: (String) -> Unit = {},
    onCancelPlatformOverrideScan: (String) -> Unit = {},
    onLaunchExternalRootPicker: (ExternalFrontendId, Uri?) -> Unit = { _, _ -> },
    onClearExternalRoot: () -> Unit = {},
    onCancelExternalRootScan: () -> Unit = {},
    onRescanExternalRoot: () -> Unit = {},
    onToggleExternalRootMediaType: (MediaType, Boolean) -> Unit = { _, _ -> },
    onToggleExternalOverrideMediaType: (String, MediaType, Boolean) -> Unit = { _, _, _ -> },
    romRootActionsEnabled: Boolean = true,
) {
    // The raw settings state drives key routing, focus scope and back handling. Only the copy
    // built below, with scraping fields merged in, is handed to the panel as
    // combinedSettingsState.
    val uiStateHolder = settingsViewModel.settingsUiState
    // Each collectAsState here recomposes SettingsScreen whenever the matching flow emits, so
    // every derived flag and effect key below is recomputed from the newest values.
    val uiState by uiStateHolder.collectAsState()
    val userCollections by settingsViewModel.userCollections.collectAsState()
    val coroutineScope = rememberCoroutineScope()

    val homeUiStateHolder = homeViewModel.homeUiState
    // homeUiState is collected so that its changes recompose this screen, but none of the code
    // shown here reads its value.
    val homeUiState by homeUiStateHolder.collectAsState()

    val scrapingStateHolder = scrapingViewModel.uiState
    val scrapingState by scrapingStateHolder.collectAsState()

    // Scraping progress lives in ScrapingViewModel, not in SettingsUiState, so the two fields are
    // copied over here. Panels that read scrapingInProgress or scrapingProgress from the combined
    // state then see live scraping values without knowing about the scraping view model.
    val combinedUiState = uiState.copy(
        scrapingInProgress = scrapingState.scrapingInProgress,
        scrapingProgress = scrapingState.scrapingProgress,
    )

    // Overlay state for modals
    var pendingRomRootRemoval by remember { mutableStateOf<RomRootRemovalState?>(null) }
    // Selects which of the two ROM root removal dialogs is shown. False shows the usage warning
    // and true shows the final confirmation. It only matters while pendingRomRootRemoval is
    // non-null.
    var showFinalRemovalConfirmation by remember { mutableStateOf(false) }
    // Each request field below is null when its overlay is closed. Setting a non-null request both
    // shows the overlay and counts as a blocking overlay for key routing and focus memory.
    var androidAppSelectionRequest by remember { mutableStateOf<AndroidAppSelectionRequest?>(null) }
    var scrapeDialogRequest by remember { mutableStateOf<ScrapeDialogRequest?>(null) }
    var confirmationRequest by remember { mutableStateOf<ConfirmationDialogRequest?>(null) }
    var overlayConfigRequest by remember { mutableStateOf<OverlayConfigRequest?>(null) }

    // Usage is fetched inside a coroutine before any dialog appears, so the dialog never shows
    // without its counts. The confirmation flag is reset before the pending state is set so a new
    // removal always starts at the first, usage-warning dialog, even if an earlier removal stopped
    // at the final step.
    val onRomRootRemovalRequested: (RomRootItem) -> Unit = { item ->
        coroutineScope.launch {
            val usage = settingsViewModel.getRomRootUsage(item.treeUri)
            showFinalRemovalConfirmation = false
            pendingRomRootRemoval = RomRootRemovalState(item, usage)
        }
    }

    // True on the add, edit and edit-collection platform screens. It decides whether system Back
    // is handled here and whether the back path steps back inside platform settings instead of
    // leaving the screen.
    val isPlatformEditing = uiState.activePlatformScreen == PlatformScreen.Add ||
        uiState.activePlatformScreen == PlatformScreen.Edit ||
        uiState.activePlatformScreen == PlatformScreen.EditCollection
    val isEditingUserCollection = uiState.activePlatformScreen == PlatformScreen.EditCollection
    // A collection editor opened from the home collections grid returns straight to home on back
    // instead of to the platform list. This flag is also passed down to the content.
    val shouldReturnToHomeFromCollectionEdit =
        isEditingUserCollection &&
            uiState.collectionEditorEntrySource == CollectionEditorEntrySource.HomeCollectionsGrid

    val playSound = LocalSoundManager.current

    // Back has three outcomes, checked in order. A home-opened collection edit cancels editing and
    // leaves settings. Any other platform editing screen steps back inside platform settings.
    // Everything else leaves settings. The exit sound plays in all three cases.
    val handlePlatformBack: () -> Unit = {
        playSound.playPlatformExitSound()
        if (shouldReturnToHomeFromCollectionEdit) {
            settingsViewModel.cancelPlatformEditing()
            onNavigateBack()
        } else if (isPlatformEditing) {
            settingsViewModel.navigateBackInPlatformSettings()
        } else {
            onNavigateBack()
        }
    }

    // Tracker for text editing state
    val textEditingTracker = remember { OverlayTextEditingTracker() }
    // Read at composition time only for the BackHandler gate. The key handler calls isEditing()
    // again at key time so it is not held to this snapshot.
    val isCurrentlyEditingText = textEditingTracker.isEditing()

    // System Back is handled here only in the platform editing screens, and not while a text
    // field is being edited.
    BackHandler(enabled = isPlatformEditing && !isCurrentlyEditingText) {
        // Back is ignored here outside platform editing, and also while a text field is being
        // edited, so the system Back goes to other handlers such as the text field.
        handlePlatformBack()
    }

    // Attached to the root Surface. It is used to pull focus back into the settings tree when the
    // section or platform screen changes while nothing inside has focus.
    val settingsFocusRequester = remember { FocusRequester() }
    // Handed to the content for the section rail. The root-focus effect requests it to move focus
    // off the bare root container.
    val settingsRailFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Used to switch to keyboard input mode before moving focus, because Compose focus moves and
    // visible focus indication depend on the current input mode.
    val inputModeManager = LocalInputModeManager.current

    // Kept as a State object rather than only a delegated var because the same State is passed to
    // the content, which can read it as the tree's focus flag.
    val hasFocusState = remember { mutableStateOf(false) }
    var hasFocus by hasFocusState
    // True only when the root focusable itself holds focus, not a descendant. It gates the rail
    // hand-off effect and is passed to key routing, where a focused root is treated differently.
    var isRootDirectlyFocused by remember { mutableStateOf(false) }
    // Tracks whether the content pane currently holds focus.
    val contentHasFocusState = remember { mutableStateOf(false) }
    // The MutableState is shared with the content through contentHasFocusState, which sets it.
    // Here it feeds isContentFocusActive, the tab-switch flag and both overlay-close waits.
    var contentHasFocus by contentHasFocusState
    // Set when a tab is switched by key while the content pane held focus; cleared one frame
    // after the focus scope changes.
    val allowAutoFocusState = remember { mutableStateOf(false) }
    // Delegated read of the shared State, so reads inside effects see the current value on each
    // loop pass, not the value captured at launch.
    var allowAutoFocusAfterTabSwitch by allowAutoFocusState
    // Shared as a MutableState through LocalPlatformCardInnerFocusActive so a platform card can
    // set it. Key routing reads it at key time. The section-change effect clears it whenever the
    // platform list is not shown.
    val platformCardInnerFocusActive = remember { mutableStateOf(false) }
    // Both hosts expose isVisible, which feeds the content latch, isContentFocusActive and the
    // blocking-overlay check.
    val dropdownHost = rememberGamepadDropdownHostState()
    val settingsModalHost = remember { SettingsModalHostState() }

    // Keeps content focus latched while a dropdown or modal is shown, until focus returns to the
    // content pane or the bounded wait runs out.
    var contentFocusLatched by remember { mutableStateOf(false) }
    // Keyed on both visibilities, so opening or closing either one restarts the effect and cancels
    // any wait still running. While either overlay shows, the latch is set. After both close, the
    // effect waits frame by frame until contentHasFocus turns true or twelve frames pass. For
    // example, if focus returns on the third frame the loop stops after three passes, and only
    // then does the latch clear.
    LaunchedEffect(dropdownHost.isVisible, settingsModalHost.isVisible) {
        if (dropdownHost.isVisible || settingsModalHost.isVisible) {
            contentFocusLatched = true
        } else if (contentFocusLatched) {
            var attempts = 0
            // contentHasFocus is re-read through its State on each pass, so a focus change made by
            // the content between frames ends the loop.
            while (!contentHasFocus && attempts < OVERLAY_CLOSE_FOCUS_RESTORE_MAX_ATTEMPTS) {
                withFrameNanos { }
                attempts++
            }
            // Cleared only after the wait, so isContentFocusActive stays true through the gap
            // between the overlay closing and focus landing back in the content.
            contentFocusLatched = false
        }
    }

    // Content focus counts as active while it really has focus and also while a dropdown, a modal
    // or the post-close latch is up. This keeps the focus memory context in its active mode across
    // overlays that take focus away from the content.
    val isContentFocusActive = contentHasFocus ||
        dropdownHost.isVisible ||
        settingsModalHost.isVisible ||
        contentFocusLatched

    // Runs on each section or platform screen change. If nothing in the settings tree has focus,
    // the root requests it so key routing keeps working after the tree is rebuilt.
    LaunchedEffect(uiState.selectedSection, uiState.activePlatformScreen) {
        if (!hasFocus) {
            settingsFocusRequester.requestFocus()
        }
        // The inner-card focus flag only has meaning on the platform list. Leaving that screen
        // clears it so key routing does not treat later keys as aimed at a card that is no longer
        // shown.
        if (uiState.activePlatformScreen != PlatformScreen.List) {
            platformCardInnerFocusActive.value = false
        }
    }

    // When the root container itself holds focus, switch to keyboard input mode and hand focus to
    // the section rail, retrying for a bounded number of frames until the rail accepts it.
    LaunchedEffect(hasFocus, uiState.selectedSection, uiState.activePlatformScreen) {
        // Runs only when the root itself is focused, not a descendant. It switches to keyboard
        // mode, waits one frame for that to apply, moves focus to the next element, then requests
        // the rail.
        if (!hasFocus || !isRootDirectlyFocused) return@LaunchedEffect
        inputModeManager.requestInputMode(InputMode.Keyboard)
        withFrameNanos { }
        focusManager.moveFocus(FocusDirection.Next)
        var attempts = 0
        // FocusRequester.requestFocus throws when the requester is not yet attached to a focus
        // node, so it is wrapped in runCatching and retried once per frame. At most 20 retries are
        // made after the first try. If the rail is never attached, the effect gives up and focus
        // stays where moveFocus left it.
        while (!runCatching { settingsRailFocusRequester.requestFocus() }.isSuccess && attempts < 20) {
            withFrameNanos { }
            attempts++
        }
    }

    // The scope identifies what the content currently shows: section, active tab, platform screen
    // and which platform or collection is being edited. Every tab field is a key even though
    // buildFocusScope uses only the one for the current section, so a change to any of them
    // rebuilds the scope.
    val focusScope = remember(
        uiState.selectedSection,
        uiState.generalTab,
        uiState.appearanceTab,
        uiState.scrapingTab,
        uiState.controlsTab,
        uiState.audioTab,
        uiState.collectionEditorTab,
        uiState.platformEditorTab,
        uiState.activePlatformScreen,
        uiState.editingPlatform,
        uiState.editingCollection,
        uiState.isCreatingCollection,
    ) { buildFocusScope(uiState) }
    // Remembered once for the whole screen and passed into every rebuilt context. Whatever it
    // records survives scope changes and context rebuilds.
    val focusMemoryState = remember { SettingsContentEntryFocus() }
    // Rebuilt when the scope, the view model or either activity flag changes. Content below reads
    // it through LocalSettingsFocusMemoryContext, so a rebuild is seen by all focus-memory readers
    // on the next composition.
    val focusMemoryContext = remember(
        focusScope,
        settingsViewModel,
        isContentFocusActive,
        allowAutoFocusAfterTabSwitch,
    ) {
        // The fourth argument is true while content focus is active or right after a keyed tab
        // switch. The view model's node-focused and preferred-node functions are passed as method
        // references for reporting and looking up focused nodes per scope.
        SettingsFocusMemoryContext(
            focusScope,
            settingsViewModel::onSettingsNodeFocused,
            settingsViewModel::preferredNodeForScope,
            isContentFocusActive || allowAutoFocusAfterTabSwitch,
            focusMemoryState,
        )
    }

    // Clears the tab-switch flag one frame after the focus scope changes. Never requests focus itself.
    LaunchedEffect(focusScope, allowAutoFocusAfterTabSwitch) {
        // When set by a tab switch, the flag is held for one frame so the rebuilt context sees it
        // together with the new scope, and is then cleared. Clearing it changes a key, which
        // restarts the effect, but the false branch does nothing.
        if (allowAutoFocusAfterTabSwitch) {
            withFrameNanos { }
            allowAutoFocusAfterTabSwitch = false
        }
    }

    // Gets a chance at keys the router does not handle and at close keys before the window closes.
    // Content registers its shortcuts here through LocalSettingsFooterShortcutHost.
    val footerShortcutHost = remember { SettingsFooterShortcutHost() }

    // Saves the focused element when the first blocking overlay opens and restores it after the
    // last one closes.
    val overlayFocusMemory = remember { SettingsOverlayFocusMemory() }
    // Holds the blocking-overlay flag from the effect's previous run, so the effect can tell an
    // opening edge from a closing edge.
    var hadAnyBlockingOverlay by remember { mutableStateOf(false) }
    // Any of these being open blocks root key routing and brings in the save/restore focus
    // handling. The rom root entry covers both removal dialogs.
    val isAnyBlockingOverlayVisible =
        dropdownHost.isVisible ||
        settingsModalHost.isVisible ||
        androidAppSelectionRequest != null ||
        scrapeDialogRequest != null ||
        confirmationRequest != null ||
        overlayConfigRequest != null ||
        pendingRomRootRemoval != null

    // Keyed on the Boolean alone, so going from one overlay to another while some overlay stays
    // visible does not run it again. Focus is saved only on the false-to-true edge. Each branch
    // ends by storing the current flag.
    LaunchedEffect(isAnyBlockingOverlayVisible) {
        if (isAnyBlockingOverlayVisible && !hadAnyBlockingOverlay) {
            overlayFocusMemory.saveForOverlay()
            hadAnyBlockingOverlay = isAnyBlockingOverlayVisible
        } else if (!isAnyBlockingOverlayVisible && hadAnyBlockingOverlay) {
            // On the true-to-false edge, restoreAfterOverlay is called once per pass and the loop
            // continues only while it returns true. It stops once content focus returns or after
            // twelve frames. Because restoreAfterOverlay is the last condition, it is not called
            // again once content has focus or the bound is hit.
            var attempts = 0
            while (
                !contentHasFocus &&
                attempts < OVERLAY_CLOSE_FOCUS_RESTORE_MAX_ATTEMPTS &&
                overlayFocusMemory.restoreAfterOverlay()
            ) {
                withFrameNanos { }
                attempts++
            }
            hadAnyBlockingOverlay = isAnyBlockingOverlayVisible
        } else {
            hadAnyBlockingOverlay = isAnyBlockingOverlayVisible
        }
    }

    // Modifier order matters. focusGroup and the requester come first. onFocusChanged sits before
    // focusable, so it reports the root's focus state: hasFocus when the root or any descendant is
    // focused, isFocused only for the root itself. The preview key handler on the root sees key
    // events before the focused child does.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .focusGroup()
            .focusRequester(settingsFocusRequester)
            .onFocusChanged { state ->
                hasFocus = state.hasFocus
                isRootDirectlyFocused = state.isFocused
            }
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // While a blocking overlay is open, its own handlers own key input.
                if (isAnyBlockingOverlayVisible) return@onPreviewKeyEvent false
                // Routing state is rebuilt from current values on every key-down, and isEditing()
                // is called here, so the route never relies on a value captured during an older
                // composition.
                when (
                    val route = routeSettingsKeyDown(
                        keyCode = keyEvent.nativeKeyEvent.keyCode,
                        state = SettingsKeyRoutingState(
                            selectedSection = uiState.selectedSection,
                            activePlatformScreen = uiState.activePlatformScreen,
                            tabNavigationButtons = uiState.settingsTabNavigationButtons,
                            isRootDirectlyFocused = isRootDirectlyFocused,
                            openSettingsKeyCode =
                                uiState.openSettingsBinding.keyCode,
                            isPlatformCardInnerFocusActive = platformCardInnerFocusActive.value,
                            isTextEditing = textEditingTracker.isEditing(),
                        ),
                    )
                ) {
                    is SettingsKeyRoute.Close -> {
                        // A close route first offers the key to the footer. Otherwise it either
                        // closes the whole window or behaves like back navigation. The result
                        // decides which, and the key is consumed in every case.
                        val resolution = resolveSettingsCloseAction(
                            route.keyCode,
                            uiState.openSettingsBinding.keyCode,
                            footerShortcutHost::handleKeyDown,
                        )
                        when (resolution) {
                            SettingsCloseResolution.ConsumedByFooter -> Unit
                            SettingsCloseResolution.CloseWindow -> {
                                // The guard is armed only when the closing key is the same one
                                // bound to open settings. A different close key, such as back,
                                // closes without arming it.
                                if (route.keyCode == uiState.openSettingsBinding.keyCode) {
                                    SettingsToggleGuard.armReopenSuppression(route.keyCode)
                                }
                                playSound.playPlatformExitSound()
                                onNavigateBack()
                            }
                            SettingsCloseResolution.BackNavigate -> handlePlatformBack()
                        }
                        true
                    }
                    is SettingsKeyRoute.SwitchTab -> {
                        // Read before the tab changes, since the switch recomposes the content and
                        // may move focus. Only a switch made while the content held focus sets the
                        // one-frame auto-focus flag.
                        val hadContentFocus = contentHasFocus
                        playSound.playTabSwitchSound()
                        // The delta comes from the route as is. Sections and platform screens
                        // without tabs ignore it, but the key is still consumed and the sound
                        // still plays.
                        applyTabSwitchDelta(settingsViewModel, uiState, route.delta)
                        if (hadContentFocus) {
                            allowAutoFocusAfterTabSwitch = true
                        }
                        true
                    }
                    is SettingsKeyRoute.BootstrapFocus ->
                        moveBootstrapFocus(focusManager, route.direction)
                    // Returning false lets the key reach the text field being edited. Consumed
                    // swallows the key with no action.
                    SettingsKeyRoute.DeferToTextEditing -> false
                    SettingsKeyRoute.Consumed -> true
                    // Last chance for unrouted keys. The footer's Boolean result decides whether
                    // the key is consumed or passed on to the focused child.
                    SettingsKeyRoute.NotHandled ->
                        footerShortcutHost.handleKeyDown(keyEvent.nativeKeyEvent.keyCode)
                }
            },
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onBackground,
    ) {
        // Deeper settings screens open dialogs and dropdowns by calling these providers, which
        // only store a request in this screen's state. For overlay configuration, the save and
        // save-adjusted-pack callbacks in the incoming request are replaced with HomeViewModel
        // methods before it is stored, whatever the caller put there.
        CompositionLocalProvider(
            LocalSettingsFocusMemoryContext provides focusMemoryContext,
            LocalPlatformCardInnerFocusActive provides platformCardInnerFocusActive,
            LocalSettingsFooterShortcutHost provides footerShortcutHost,
            LocalAndroidAppSelectionHost provides { request -> androidAppSelectionRequest = request },
            LocalScrapeDialogHost provides { request -> scrapeDialogRequest = request },
            LocalConfirmationDialogHost provides { request -> confirmationRequest = request },
            // The overlays section builds its request without the platform save callbacks.
            LocalOverlayConfigHost provides { request ->
                overlayConfigRequest = request.copy(onSave = homeViewModel::saveOverlayConfig, onSaveAdjustedPackAsCustom = homeViewModel::saveAdjustedPackAsCustom)
            },
            LocalGamepadDropdownHost provides dropdownHost,
            LocalSettingsModalHost provides settingsModalHost,
            LocalSettingsOverlayFocusMemory provides overlayFocusMemory,
            LocalOverlayTextEditingTracker provides textEditingTracker,
        ) {
            // Settings and collections are passed as State objects from rememberUpdatedState, so
            // the content can read the latest values without being handed new instances on each
            // change. The three focus States are the same objects this screen's effects read,
            // which lets the content and root share one source of focus truth.
            SettingsScreenContent(
                settingsViewModel = settingsViewModel,
                homeViewModel = homeViewModel,
                scrapingViewModel = scrapingViewModel,
                combinedSettingsState = combinedUiState,
                platforms = platforms,
                romCounts = romCounts,
                onNavigateBack = onNavigateBack,
                handleBackNavigation = handlePlatformBack,
                shouldReturnToHomeFromCollectionEdit = shouldReturnToHomeFromCollectionEdit,
                sectionRailFocusRequester = settingsRailFocusRequester,
                onRestartApp = onRestartApp,
                onSelectAssetsFolder = onSelectAssetsFolder,
                onSelectBackupFile = onSelectBackupFile,
                onAddRomRootFolder = onAddRomRootFolder,
                onRegrantRomFolder = onRegrantRomFolder,
                onSetPlatformOverride = onSetPlatformOverride,
                onRescanPlatformOverride = onRescanPlatformOverride,
                onCancelPlatformOverrideScan = onCancelPlatformOverrideScan,
                onLaunchExternalRootPicker = onLaunchExternalRootPicker,
                onClearExternalRoot = onClearExternalRoot,
                onCancelExternalRootScan = onCancelExternalRootScan,
                onRescanExternalRoot = onRescanExternalRoot,
                onToggleExternalRootMediaType = onToggleExternalRootMediaType,
                onToggleExternalOverrideMediaType = onToggleExternalOverrideMediaType,
                romRootActionsEnabled = romRootActionsEnabled,
                onTriggerPlatformWizard = onTriggerPlatformWizard,
                requestRomRootRemoval = onRomRootRemovalRequested,
                settingsState = rememberUpdatedState(uiState),
                userCollectionsState = rememberUpdatedState(userCollections),
                hasFocusState = hasFocusState,
                contentHasFocusState = contentHasFocusState,
                allowAutoFocusState = allowAutoFocusState,
            ).Content()
        }

        // Surface places its content in a Box, so the overlays below draw in composition order,
        // each above the content and above those before it. The close callback clears the request
        // before calling onClosed, so onClosed may open a new request without it being
        // overwritten.
        androidAppSelectionRequest?.let { request ->
            AndroidAppSelectionDialog(
                request.platformId,
                {
                    androidAppSelectionRequest = null
                    request.onClosed()
                },
                request.onApplied,
                request.mode,
                request.shortcutPlatformInternalName,
                playSound,
            )
        }

        // The scrape dialog takes no close callback here, so closing it depends on the request's
        // own handling.
        scrapeDialogRequest?.let { request ->
            ScrapeDialogOverlay(request, playSound)
        }

        // The dismiss callback clears the request, which removes the overlay and counts as a
        // blocking-overlay close.
        confirmationRequest?.let { request ->
            ConfirmationDialogOverlay(request, { confirmationRequest = null })
        }

        // Modal content comes from the host itself. It draws above the dialogs above it in this
        // block and below the overlay configuration and ROM root removal overlays after it.
        settingsModalHost.content?.invoke()

        // Clearing the request on dismiss ends the overlay config flow and counts as a
        // blocking-overlay close.
        overlayConfigRequest?.let { request ->
            OverlayConfigFlow(request, { overlayConfigRequest = null })
        }

        // Removal goes through two dialogs chosen by showFinalRemovalConfirmation. The first shows
        // usage and a warning. The second asks for final confirmation with ROM or folder counts.
        // Only the second one's confirm removes the root.
        pendingRomRootRemoval?.let { pending ->
            if (!showFinalRemovalConfirmation) {
                val usageText = stringResource(
                    R.string.settings_rom_root_remove_usage,
                    pending.usage.platformCount,
                    pending.usage.folderCount,
                )
                val warningText = stringResource(R.string.settings_rom_root_remove_warning)
                val title = stringResource(R.string.settings_rom_root_remove_title)
                val message = stringResource(
                    R.string.settings_rom_root_remove_message,
                    pending.root.displayPath,
                )
                // Usage text is added only if the root is used by platforms. With platformCount 2,
                // the details are the usage line, a blank line and the warning. With platformCount
                // 0, only the warning is shown.
                val details = if (pending.usage.platformCount > 0) "$usageText\n\n$warningText" else warningText
                val confirmLabel = stringResource(R.string.settings_rom_root_remove_confirm)
                val cancelLabel = stringResource(R.string.settings_rom_root_remove_cancel)
                ConfirmationDialogOverlay(
                    ConfirmationDialogRequest(
                        title,
                        message,
                        details,
                        confirmLabel,
                        cancelLabel,
                        true,
                        onConfirm = { showFinalRemovalConfirmation = true },
                    ),
                    {
                        // Confirm has already set the flag by the time a dismiss after confirm
                        // runs. In that case pending is kept and the final dialog replaces this
                        // one. A plain cancel leaves the flag false and clears pending, which
                        // closes the whole flow.
                        if (!showFinalRemovalConfirmation) {
                            pendingRomRootRemoval = null
                        }
                    },
                )
            } else {
                // With ROMs found, the message gives the ROM and platform counts. With romCount 0
                // it falls back to a message built from the folder count only.
                val finalMessage = if (pending.usage.romCount > 0) {
                    stringResource(
                        R.string.settings_rom_root_remove_final_message,
                        pending.usage.romCount,
                        pending.usage.platformCount,
                    )
                } else {
                    stringResource(
                        R.string.settings_rom_root_remove_final_message_no_games,
                        pending.usage.folderCount,
                    )
                }
                val finalTitle = stringResource(R.string.settings_rom_root_remove_final_title)
                val finalConfirmLabel = stringResource(R.string.settings_rom_root_remove_final_confirm)
                val cancelLabel = stringResource(R.string.settings_rom_root_remove_cancel)
                ConfirmationDialogOverlay(
                    ConfirmationDialogRequest(
                        finalTitle,
                        finalMessage,
                        confirmLabel = finalConfirmLabel,
                        cancelLabel = cancelLabel,
                        destructive = true,
                        onConfirm = {
                            coroutineScope.launch {
                                // Runs in the screen's coroutine scope. Platforms are refreshed
                                // after removeRomRoot returns, so the refresh sees the root
                                // already removed.
                                settingsViewModel.removeRomRoot(pending.root)
                                homeViewModel.refreshAllPlatforms()
                            }
                        },
                    ),
                    {
                        // Resetting the flag and clearing pending after the final dialog means the
                        // next removal request starts again at the first dialog.
                        showFinalRemovalConfirmation = false
                        pendingRomRootRemoval = null
                    },
                )
            }
        }
        // Composed last, so an open gamepad dropdown draws above every other overlay and the
        // content.
        GamepadDropdownInTreeOverlay(dropdownHost)
    }
}

// Wires the settings panel's remembered callbacks to the view models and passes them,
// with the screen state, to the home settings panel.
@Composable
internal fun SettingsScreenPanelContent(
    settingsViewModel: SettingsViewModel,
    homeViewModel: HomeViewModel,
    scrapingViewModel: ScrapingViewModel,
    settingsState: SettingsUiState,
    combinedSettingsState: SettingsUiState,
    platforms: List<PlatformWithDetails>,
    romCounts: Map<String, Int>,
    userCollections: List<UserCollection>,
    onNavigateBack: () -> Unit,
    handleBackNavigation: () -> Unit,
    shouldReturnToHomeFromCollectionEdit: Boolean,
    hasFocus: Boolean,
    onFocusStateChanged: (Boolean) -> Unit,
    sectionRailFocusRequester: FocusRequester,
    onRestartApp: () -> Unit,
    onSelectAssetsFolder: () -> Unit,
    onSelectBackupFile: () -> Unit,
    onAddRomRootFolder: () -> Unit,
    onRegrantRomFolder: (String) -> Unit,
    onSetPlatformOverride: (String) -> Unit,
    onRescanPlatformOverride: (String) -> Unit,
    onCancelPlatformOverrideScan: (String) -> Unit,
    onLaunchExternalRootPicker: (ExternalFrontendId, Uri?) -> Unit,
    onClearExternalRoot: () -> Unit,
    onCancelExternalRootScan: () -> Unit,
    onRescanExternalRoot: () -> Unit,
    onToggleExternalRootMediaType: (MediaType, Boolean) -> Unit,
    onToggleExternalOverrideMediaType: (String, MediaType, Boolean) -> Unit,
    romRootActionsEnabled: Boolean,
    onTriggerPlatformWizard: () -> Unit,
    onRequestRemoveRomRoot: (RomRootItem) -> Unit,
) {
    // These aliases only rename parameters for the long argument list below. No copies are made
    // and no logic is applied.
    val appState = settingsState
    val platformsWithDetails = platforms
    val scrapeInfoMap = romCounts
    val collections = userCollections
    // Set from whether a platform is being edited, not from the active screen. It picks the branch
    // in onCancelCollectionEdit.
    val isEditingPlatform = appState.editingPlatform != null
    val onBack = handleBackNavigation
    val soundManager = LocalSoundManager.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The refresh flags and overlay cards come from HomeViewModel flows and are passed straight to
    // the panel.
    val refreshingPlatformId by homeViewModel.refreshingPlatformId.collectAsState()
    val isRefreshingAll by homeViewModel.isRefreshingAll.collectAsState()
    val overlayCardsMap by homeViewModel.overlayCardsByPlatform.collectAsState()
    // The three screen configs come from settingsViewModel flows. The connection, on/off and swap
    // animation fields and the mirror fields in dualScreenSettings come from appState. A change in
    // either source rebuilds the dual-screen state object.
    val virtualScreenConfig by settingsViewModel.virtualScreenConfig.collectAsState()
    val physicalScreenConfig by settingsViewModel.physicalScreenConfig.collectAsState()
    val externalWidgetBoardConfig by settingsViewModel.externalWidgetBoardConfig.collectAsState()
    // Rebuilt on every recomposition from two sources: the three screen-config flows collected
    // above and the connection, enable, animation and mirror fields of the settings state. A
    // change in either source yields a new object for the panel.
    val dualScreenSettings = DualScreenSettingsUiState(
        isSecondScreenConnected = appState.isSecondScreenConnected,
        isDualScreenEnabled = appState.isDualScreenEnabled,
        screenSwapAnimationStyle = appState.screenSwapAnimationStyle,
        virtualScreenConfig = virtualScreenConfig,
        physicalScreenConfig = physicalScreenConfig,
        supportsExternalAppWidgets = settingsViewModel.supportsExternalAppWidgets,
        externalWidgetBoardConfig = externalWidgetBoardConfig,
        mainScreenMirrorConfig = appState.mainScreenMirrorConfig,
        mainScreenMirrorProjectionPermissionState = appState.mainScreenMirrorProjectionPermissionState,
        isMainScreenMirrorAccessibilityServiceEnabled = appState.isMainScreenMirrorAccessibilityServiceEnabled
    )
    // Grouped callback holders for the appearance and dual-screen panels, built by their own
    // remember helpers from the view models.
    val themeCallbacks = rememberAppearanceThemeCallbacks(settingsViewModel, scrapingViewModel)
    val gamesViewCallbacks = rememberAppearanceGamesViewCallbacks(settingsViewModel)
    val platformBrowserCallbacks = rememberAppearancePlatformBrowserCallbacks(settingsViewModel)
    val dualScreenCallbacks = rememberDualScreenSettingsCallbacks(settingsViewModel)
    // Null username and API key are turned into empty strings where they are passed to the panel.
    // The test and sync state go through unchanged.
    val settingsRetroAchievements = appState.retroAchievementsUsername
    val settingsRetroAchievementsApiKey = appState.retroAchievementsApiKey
    val settingsRetroAchievementsTestState = appState.retroAchievementsTestState
    val settingsRetroAchievementsSyncInProgress = appState.retroAchievementsSyncInProgress
    // Each method reference is remembered per view model, so the panel gets the same function
    // instance across recompositions. That avoids recomposing children on callback identity alone.
    val settingsOnRetroAchievementsUsernameChange = remember(settingsViewModel) { settingsViewModel::setRetroAchievementsUsername }
    val settingsOnRetroAchievementsApiKeyChange = remember(settingsViewModel) { settingsViewModel::setRetroAchievementsApiKey }
    val settingsOnTestRetroAchievements = remember(settingsViewModel) { settingsViewModel::testRetroAchievementsConnection }
    val settingsOnSyncRetroAchievements = remember(settingsViewModel) { settingsViewModel::syncRetroAchievementsData }
    val settingsOnDisconnectRetroAchievements = remember(settingsViewModel) { settingsViewModel::disconnectRetroAchievements }

    // Pass ViewModel data to settings screen
    val emulatorsForOverlay: List<EmulatorApp> = appState.emulators
    val scrapeInfoMapForOverlay: Map<String, Int> = scrapeInfoMap
    val jsonRepositoryForOverlay: PlatformJsonRepository = settingsViewModel.jsonRepository
    val selectedSection = appState.selectedSection
    val onSectionSelected = remember(settingsViewModel) { settingsViewModel::onSettingsSectionSelected }
    val generalTab = appState.generalTab
    val onGeneralTabSelected = remember(settingsViewModel) { settingsViewModel::setGeneralTab }
    val supportPopupFrequency = appState.supportPopupFrequency
    val onSupportPopupFrequencyChange = remember(settingsViewModel) { settingsViewModel::setSupportPopupFrequency }
    val supportWatchAdsAvailable = appState.supportWatchAdsAvailable
    val supportAdState = appState.supportAdState
    val supportPrivacyOptionsRequired = appState.supportPrivacyOptionsRequired
    val activeScreen = appState.activePlatformScreen
    val editingPlatform = appState.editingPlatform
    val editingCollection = appState.editingCollection
    val overlayCardsMapForOverlay = overlayCardsMap
    val isCreatingCollection = appState.isCreatingCollection
    // Holds the active platform screen value, not a callback. It is passed to the panel as
    // activePlatformScreen.
    val onPlatformScreenChange = activeScreen
    val onAddPlatform = remember(settingsViewModel) { settingsViewModel::startAddPlatform }
    // Wrapped in a lambda instead of a method reference, so the remembered function has the
    // explicit one-parameter type the panel expects.
    val onEditPlatform = remember(settingsViewModel) { { p: PlatformWithDetails -> settingsViewModel.startEditPlatform(p) } }
    val refreshingPlatformIdForOverlay = refreshingPlatformId
    val isRefreshingAllForOverlay = isRefreshingAll
    val onCancelPlatformEditing = remember(settingsViewModel) { settingsViewModel::cancelPlatformEditing }
    val onStartAddCollection = remember(settingsViewModel) { { settingsViewModel.startAddCollection() } }
    val onStartEditCollection = remember(settingsViewModel) { { c: UserCollection -> settingsViewModel.startEditCollection(c) } }
    val onReorderPlatforms = remember(settingsViewModel) { settingsViewModel::reorderPlatforms }
    val onEnableAllChange = remember(settingsViewModel) { settingsViewModel::setEnableAllCollection }
    val onEnableFavoritesChange = remember(settingsViewModel) { settingsViewModel::setEnableFavoritesCollection }
    val onEnableRecentlyPlayedChange = remember(settingsViewModel) { settingsViewModel::setEnableRecentlyPlayedCollection }
    val onEnableCollectionsChange = remember(settingsViewModel) { settingsViewModel::setEnableCollectionsPlatform }
    val favoritesCount = appState.favoritesCount
    val recentlyPlayedCount = appState.recentlyPlayedCount
    // Taken from the size of the collected collections list, unlike the favorites and recently
    // played counts, which come from the settings state.
    val collectionsCount = collections.size
    val onCheckForUpdates = remember(settingsViewModel) { settingsViewModel::checkForUpdates }
    val onAutoUpdateCheckEnabledChange = remember(settingsViewModel) { settingsViewModel::setAutoUpdateCheckEnabled }
    val onWebUploadEnabledChange = remember(settingsViewModel) { settingsViewModel::setWebUploadServerEnabled }
    val onWebUploadPortChange = remember(settingsViewModel) { settingsViewModel::setWebUploadPort }
    val onWebUploadIdleTimeoutChange = remember(settingsViewModel) { settingsViewModel::setWebUploadIdleTimeout }
    val onForgetWebUploadPairedDevices = remember(settingsViewModel) { settingsViewModel::forgetWebUploadPairedDevices }
    val backupUiState = appState.backupUiState
    // The lambda calls exportBackup with no arguments, which fixes the function type at () -> Unit
    // whatever exportBackup's own signature defaults.
    val onExportBackup = remember(settingsViewModel) { { settingsViewModel.exportBackup() } }
    val onConfirmRestore = remember(settingsViewModel) { settingsViewModel::confirmRestore }
    val onCancelRestore = remember(settingsViewModel) { settingsViewModel::cancelRestoreDialog }
    val onUpdateRestoreMode = remember(settingsViewModel) { settingsViewModel::setBackupRestoreMode }
    val onUpdateCreateBackupBeforeRestore = remember(settingsViewModel) { settingsViewModel::setCreateBackupBeforeRestore }
    val onDismissRestoreSummary = remember(settingsViewModel) { settingsViewModel::dismissRestoreSummary }
    // Scraping credential, validation and scrape-start callbacks target ScrapingViewModel.
    // Provider order and per-media scrape toggles target SettingsViewModel.
    val onClearExternalOverride = remember(scrapingViewModel) { scrapingViewModel::clearExternalPlatformOverride }
    val onSaveScrapingCredentials = remember(scrapingViewModel) { scrapingViewModel::saveScrapingApiKey }
    val onValidateSteamGridDbApiKey = remember(scrapingViewModel) { scrapingViewModel::validateSteamGridDbApiKey }
    val onScrapeAll = remember(scrapingViewModel) { scrapingViewModel::scrapeCollection }
    val onStopScraping = remember(scrapingViewModel) { scrapingViewModel::stopScraping }
    val onSaveScreenScraperCredentials = remember(scrapingViewModel) { scrapingViewModel::saveScreenScraperCredentials }
    val onClearScreenScraperCredentials = remember(scrapingViewModel) { scrapingViewModel::clearScreenScraperCredentials }
    val onValidateScreenScraperCredentials = remember(scrapingViewModel) { scrapingViewModel::validateScreenScraperCredentials }
    val onMoveProviderUp = remember(settingsViewModel) { settingsViewModel::moveProviderUp }
    val onMoveProviderDown = remember(settingsViewModel) { settingsViewModel::moveProviderDown }
    val onProviderEnabledChange = remember(settingsViewModel) { settingsViewModel::setProviderEnabled }
    val onScreenScraperRegionPriorityChange = remember(settingsViewModel) { settingsViewModel::setScreenScraperRegionPriority }
    val onScrapeCoverEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeCoverEnabled }
    val onScrapeScreenshotsEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeScreenshotsEnabled }
    val onScrapeFanartEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeFanartEnabled }
    val onScrapeLogosEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeLogosEnabled }
    val onScrapeVideosEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeVideosEnabled }
    val onScrapeMetadataEnabledChange = remember(settingsViewModel) { settingsViewModel::setScrapeMetadataEnabled }
    val onCoverFormatChange = remember(settingsViewModel) { settingsViewModel::setCoverFormatPreference }
    val onGetPlatformScrapeInfo = remember(scrapingViewModel) { scrapingViewModel::getPlatformScrapeInfo }
    val onGetAllPlatformsScrapeInfo = remember(scrapingViewModel) { scrapingViewModel::getAllPlatformsScrapeInfo }
    val onOverlayMutedChange = remember(homeViewModel) { homeViewModel::setOverlayMuted }
    val onGetOverlayPreviewCoverUri = remember(homeViewModel) { homeViewModel::getOverlayPreviewCoverUri }
    val onLoadOverlayPickerOptions = remember(homeViewModel) { homeViewModel::loadOverlayPickerOptions }
    val onOverlaySelectionFor = remember(homeViewModel) { homeViewModel::overlaySelectionFor }
    val onSelectPackOverlay = remember(homeViewModel) { homeViewModel::selectPackOverlay }
    val onSelectDefaultOverlay = remember(homeViewModel) { homeViewModel::selectDefaultOverlay }
    val onSelectCustomOverlay = remember(homeViewModel) { homeViewModel::selectCustomOverlay }
    val onSelectNoOverlay = remember(homeViewModel) { homeViewModel::selectNoOverlay }
    val onDeleteCustomOverlay = remember(homeViewModel) { homeViewModel::deleteCustomOverlay }
    val onLoadOverlayLibraryOptions = remember(homeViewModel) { homeViewModel::loadOverlayLibraryOptions }
    val onNextLibraryOverlayName = remember(homeViewModel) { homeViewModel::nextLibraryOverlayName }
    val onSelectLibraryOverlay = remember(homeViewModel) { homeViewModel::selectLibraryOverlay }
    val onCreateLibraryOverlay = remember(homeViewModel) { homeViewModel::createLibraryOverlay }
    val onSaveLibraryOverlay = remember(homeViewModel) { homeViewModel::saveLibraryOverlay }
    val onDuplicateLibraryOverlay = remember(homeViewModel) { homeViewModel::duplicateLibraryOverlay }
    val onRenameLibraryOverlay = remember(homeViewModel) { homeViewModel::renameLibraryOverlay }
    val onDeleteLibraryOverlay = remember(homeViewModel) { homeViewModel::deleteLibraryOverlay }
    val onGetLibraryOverlayUsage = remember(homeViewModel) { homeViewModel::libraryOverlayUsage }
    // The collected overlay map may be null before its flow produces data. orEmpty gives the panel
    // an empty map in that case.
    val overlayCardDataByPlatform: Map<String, OverlayCardData> = overlayCardsMapForOverlay.orEmpty()
    val onBackgroundMusicEnabledChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicEnabled }
    val onBackgroundMusicLoopingChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicLooping }
    val onRestartPlatformMusicOnFocusChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicRestartPlatformOnFocus }
    val onRestartGameMusicOnFocusChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicRestartGameOnFocus }
    val onBackgroundMusicVolumeChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicVolume }
    val onMusicOverrideDelaySecondsChange = remember(settingsViewModel) { settingsViewModel::setBackgroundMusicOverrideDelaySeconds }
    val onUiSoundVolumeChange = remember(settingsViewModel) { settingsViewModel::setUiSoundVolume }
    val onSaveBackgroundMusic = remember(settingsViewModel) { settingsViewModel::saveBackgroundMusic }
    val onLoadBackgroundMusicLibrary = remember(settingsViewModel) { settingsViewModel::loadBackgroundMusicLibrary }
    val onSelectGlobalBackgroundMusic = remember(settingsViewModel) { settingsViewModel::selectBackgroundMusic }
    val onClearGlobalBackgroundMusic = remember(settingsViewModel) { settingsViewModel::clearBackgroundMusic }
    val onSavePlatformBackgroundMusic = remember(settingsViewModel) { settingsViewModel::savePlatformBackgroundMusic }
    val onSelectPlatformBackgroundMusic = remember(settingsViewModel) { settingsViewModel::selectPlatformBackgroundMusic }
    val onClearPlatformBackgroundMusic = remember(settingsViewModel) { settingsViewModel::clearPlatformBackgroundMusic }
    val onImportBackgroundMusic = remember(settingsViewModel) { settingsViewModel::importBackgroundMusic }
    // These four hold, in order, updateCustomPlatformFields, addUserPlayerToPlatform,
    // updateUserPlayer and deleteUserPlayer. They are passed to the panel as onUpdateCustomFields,
    // onAddUserPlayer, onUpdateUserPlayer and onDeleteUserPlayer.
    val onAddUserPlayer = remember(homeViewModel) { homeViewModel::updateCustomPlatformFields }
    val onRemoveUserPlayer = remember(homeViewModel) { homeViewModel::addUserPlayerToPlatform }
    val onUpdateUserPlayerCount = remember(homeViewModel) { homeViewModel::updateUserPlayer }
    val onRemoveUserPlayerByKey = remember(homeViewModel) { homeViewModel::deleteUserPlayer }
    val onSeedDebugData = remember(homeViewModel) { homeViewModel::seedDebugData }
    // Passed as onAndroidAppsChanged, so changing a platform's Android app list invalidates that
    // platform's cached games.
    val onInvalidatePlatformGamesCache = remember(homeViewModel) { homeViewModel::invalidatePlatformGamesCache }
    val onVolumeHotkeyEnabledChange = remember(settingsViewModel) { settingsViewModel::setVolumeHotkeyEnabled }
    val onVolumeHotkeyModifierChange = remember(settingsViewModel) { settingsViewModel::setVolumeHotkeyModifier }
    val onVolumeHotkeyPairChange = remember(settingsViewModel) { settingsViewModel::setVolumePair }
    val onBrightnessHotkeyEnabledChange = remember(settingsViewModel) { settingsViewModel::setBrightnessHotkeyEnabled }
    val onBrightnessHotkeyModifierChange = remember(settingsViewModel) { settingsViewModel::setBrightnessHotkeyModifier }
    val onBrightnessHotkeyPairChange = remember(settingsViewModel) { settingsViewModel::setBrightnessPair }
    val onBrightnessAffectsSecondaryDisplayChange = remember(settingsViewModel) { settingsViewModel::setBrightnessAffectsSecondaryDisplay }
    val onQuickMenuEnabledChange = remember(settingsViewModel) { settingsViewModel::setQuickMenuHotkeyEnabled }
    val onQuickMenuModifierChange = remember(settingsViewModel) { settingsViewModel::setQuickMenuHotkeyModifier }
    val onQuickMenuKeyChange = remember(settingsViewModel) { settingsViewModel::setQuickMenuKey }
    val onDismissHotkeyNormalizationMessage = remember(settingsViewModel) { settingsViewModel::clearHotkeyNormalizationMessage }
    val platformNavigationButtons = appState.platformNavigationButtons
    val settingsTabNavigationButtons = appState.settingsTabNavigationButtons
    // The tab navigation buttons set here are the same field the root's key router reads, so
    // changing them changes which keys switch tabs on the next key-down.
    val settingsOnSettingsTabNavigationButtonsChange = remember(settingsViewModel) { settingsViewModel::setSettingsTabNavigationButtons }
    val settingsControllerPromptStyle = appState.controllerPromptStyle
    val settingsOnControllerPromptStyleChange = remember(settingsViewModel) { settingsViewModel::setControllerPromptStyle }
    val settingsSwapFaceButtonPrompts = appState.swapFaceButtonPrompts
    val settingsOnSwapFaceButtonPromptsChange = remember(settingsViewModel) { settingsViewModel::setSwapFaceButtonPrompts }
    val settingsOpenSettingsBinding = appState.openSettingsBinding
    // The open-settings binding is also read by the root to resolve close keys and to arm the
    // reopen guard. The panel's change handler, built below, drops null bindings before calling
    // this setter.
    val settingsOnOpenSettingsBindingChange = remember(settingsViewModel) { settingsViewModel::setOpenSettingsBinding }
    val settingsOpenAppDrawerBinding = appState.openAppDrawerBinding
    val settingsOnOpenAppDrawerBindingChange = remember(settingsViewModel) { settingsViewModel::setOpenAppDrawerBinding }
    val settingsOpenVirtualScreenBinding = appState.openVirtualScreenBinding
    val settingsOnOpenVirtualScreenBindingChange = remember(settingsViewModel) { settingsViewModel::setOpenVirtualScreenBinding }
    val settingsOpenSearchBinding = appState.openSearchBinding
    val settingsOnOpenSearchBindingChange = remember(settingsViewModel) { settingsViewModel::setOpenSearchBinding }
    val settingsSearchShoulderChordEnabled = appState.searchShoulderChordEnabled
    val settingsOnSearchShoulderChordEnabledChange = remember(settingsViewModel) { settingsViewModel::setSearchShoulderChordEnabled }
    val settingsOnTogglePlatformVisibility = remember(settingsViewModel) { settingsViewModel::togglePlatformVisibility }
    val lastAppearanceTab = appState.appearanceTab
    val onAppearanceTabSelected = remember(settingsViewModel) { settingsViewModel::setAppearanceTab }
    val lastScrapingTab = appState.scrapingTab
    val onScrapingTabSelected = remember(settingsViewModel) { settingsViewModel::setScrapingTab }
    val lastControlsTab = appState.controlsTab
    val onControlsTabSelected = remember(settingsViewModel) { settingsViewModel::setControlsTab }
    val lastAudioTab = appState.audioTab
    val onAudioTabSelected = remember(settingsViewModel) { settingsViewModel::setAudioTab }
    val lastCollectionEditorTab = appState.collectionEditorTab
    val onCollectionEditorTabSelected = remember(settingsViewModel) { settingsViewModel::setCollectionEditorTab }
    val lastPlatformEditorTab = appState.platformEditorTab
    val onPlatformEditorTabSelected = remember(settingsViewModel) { settingsViewModel::setPlatformEditorTab }
    // Passed to the panel as a Flow, not collected here, so scroll events are collected by the
    // panel itself.
    val rightStickScrollFlow = settingsViewModel.rightStickScroll
    val onImportExternalArtworkForPlatform: (PlatformWithDetails) -> Unit = remember(
        homeViewModel,
        settingsViewModel
    ) {
        { target -> homeViewModel.scrapePlatformArtworkFromDevice(target, settingsViewModel.currentRegion) }
    }
    val onImportExternalArtworkForAllPlatforms: () -> Unit = remember(
        homeViewModel,
        settingsViewModel
    ) {
        { importExternalArtworkForAllPlatforms(homeViewModel, settingsViewModel) }
    }

    // The panel uses the top-rail layout in portrait and the side-rail layout otherwise. The same
    // configuration is passed through for the panel's own layout decisions.
    val configuration = LocalConfiguration.current
    // Used both as the content's focus requester and as its restore fallback, so a failed focus
    // restore ends on the content pane itself.
    val contentFocusRequester = remember { FocusRequester() }
    // Receives the combined state so scraping progress is visible. onSavePlatform calls the
    // top-level onAddPlatform by its full name because the local val onAddPlatform would otherwise
    // be picked. Background music selection, ROM folder regrant and the open-settings binding
    // change ignore null values. Deleting a platform also invalidates the all-games cache and ends
    // editing, in that order.
    HomeSettingsPanel(
        modifier = Modifier,
        useTopRailLayout = configuration.orientation == Configuration.ORIENTATION_PORTRAIT,
        selectedSection = selectedSection,
        configuration = configuration,
        contentFocusRequester = contentFocusRequester,
        onContentFocusChanged = onFocusStateChanged,
        focusManager = LocalFocusManager.current,
        sectionRailFocusRequester = sectionRailFocusRequester,
        contentRestoreFallback = contentFocusRequester,
        title = stringResource(R.string.view_mode_settings),
        onNavigateBack = onNavigateBack,
        onSelectSection = onSectionSelected,
        rightStickScrollFlow = rightStickScrollFlow,
        generalTab = generalTab,
        onGeneralTabChanged = onGeneralTabSelected,
        settingsUiState = combinedSettingsState,
        onSelectAssetsFolder = onSelectAssetsFolder,
        onSelectBackupFile = onSelectBackupFile,
        onAddRomRootFolder = onAddRomRootFolder,
        onRemoveRomRootFolder = onRequestRemoveRomRoot,
        romRootActionsEnabled = romRootActionsEnabled,
        refreshingPlatformId = refreshingPlatformIdForOverlay,
        soundManager = soundManager,
        emulators = emulatorsForOverlay,
        backupUiState = backupUiState,
        onExportBackup = onExportBackup,
        onConfirmRestore = onConfirmRestore,
        onCancelRestore = onCancelRestore,
        onRestoreModeChanged = onUpdateRestoreMode,
        onCreateBackupBeforeRestoreChanged = onUpdateCreateBackupBeforeRestore,
        onDismissRestoreSummary = onDismissRestoreSummary,
        settingsTabNavigationButtons = settingsTabNavigationButtons,
        activePlatformScreen = onPlatformScreenChange,
        platforms = platformsWithDetails,
        romCounts = scrapeInfoMapForOverlay,
        hiddenCounts = appState.hiddenCounts,
        onAddPlatform = onAddPlatform,
        onPlatformClick = onEditPlatform,
        onRefreshPlatform = { platform -> onRefreshPlatformRoms(homeViewModel, settingsViewModel, platform) },
        onRefreshAllPlatforms = { onRefreshAllPlatforms(homeViewModel, settingsViewModel) },
        isRefreshingAll = isRefreshingAllForOverlay,
        platformJsonRepository = jsonRepositoryForOverlay,
        onSavePlatform = { internalName, displayName, colorHex, emulatorPackage, coreName, romFolders, aspectRatio ->
            com.obnelia.launcher.ui.settings.onAddPlatform(
                homeViewModel, settingsViewModel, internalName, displayName, colorHex, emulatorPackage, coreName, romFolders, aspectRatio
            )
        },
        onSaveCustomPlatform = { displayName, colorHex, emulatorPackage, amStartArguments, customExtensions, romFolders, aspectRatio ->
            onAddCustomPlatform(
                homeViewModel, settingsViewModel, displayName, colorHex, emulatorPackage, amStartArguments, customExtensions, romFolders, aspectRatio
            )
        },
        onCancelAddPlatform = onCancelPlatformEditing,
        onCancelCollectionEdit = {
            if (isEditingPlatform) {
                // When a platform is being edited, cancelling also ends platform editing, plays
                // the exit sound and runs the screen's back handling. Otherwise only collection
                // editing is cancelled and the screen stays where it is.
                settingsViewModel.cancelPlatformEditing()
                soundManager.playPlatformExitSound()
                onBack()
            } else {
                settingsViewModel.cancelCollectionEditing()
            }
        },
        onOpenCollectionCreator = onStartAddCollection,
        onReorderPlatforms = onReorderPlatforms,
        editingPlatform = editingPlatform,
        editingCollection = editingCollection,
        isCreatingCollection = isCreatingCollection,
        onOpenCollectionEditor = onStartEditCollection,
        collectionEditorTab = lastCollectionEditorTab,
        onCollectionEditorTabChanged = onCollectionEditorTabSelected,
        platformEditorTab = lastPlatformEditorTab,
        onPlatformEditorTabChanged = onPlatformEditorTabSelected,
        onUpdatePlatform = { platform, displayName, emulatorPackage, coreName, playerUniqueId, aspectRatio, backgroundUri, logoUri, iconUri, backgroundMusicUri, includeSubfolders, displayPreference, updateOptions ->
            onUpdatePlatform(
                homeViewModel, settingsViewModel, platform, displayName, emulatorPackage, coreName, playerUniqueId, aspectRatio,
                backgroundUri, logoUri, iconUri, backgroundMusicUri, includeSubfolders, displayPreference, updateOptions
            )
        },
        onDeletePlatform = { platform ->
            homeViewModel.deletePlatform(platform)
            homeViewModel.invalidateAllGamesCache()
            settingsViewModel.cancelPlatformEditing()
        },
        onAddFolder = { folder ->
            scope.launch {
                // Runs in this composable's scope. The ROM root list is refreshed only after
                // addRomFolder returns, so it includes the new folder.
                homeViewModel.addRomFolder(folder)
                settingsViewModel.refreshRomRootFolders()
            }
        },
        onRemoveFolder = { platform, folder ->
            scope.launch {
                // The same order applies here: remove the folder first, then refresh the roots so
                // the list reflects the change.
                homeViewModel.removeRomFolder(platform, folder)
                settingsViewModel.refreshRomRootFolders()
            }
        },
        onTriggerPlatformWizard = onTriggerPlatformWizard,
        isDetectingPlatforms = false,
        onAndroidAppsChanged = onInvalidatePlatformGamesCache,
        onEnableAllCollectionChanged = onEnableAllChange,
        onEnableFavoritesCollectionChanged = onEnableFavoritesChange,
        onEnableRecentlyPlayedCollectionChanged = onEnableRecentlyPlayedChange,
        onEnableCollectionsPlatformChanged = onEnableCollectionsChange,
        favoritesCount = favoritesCount,
        recentlyPlayedCount = recentlyPlayedCount,
        collectionsCount = collectionsCount,
        onTogglePlatformVisibility = settingsOnTogglePlatformVisibility,
        onImportBackgroundMusic = onImportBackgroundMusic,
        onUpdateCustomFields = onAddUserPlayer,
        onAddUserPlayer = onRemoveUserPlayer,
        onUpdateUserPlayer = onUpdateUserPlayerCount,
        onDeleteUserPlayer = onRemoveUserPlayerByKey,
        onMoveProviderUp = onMoveProviderUp,
        onMoveProviderDown = onMoveProviderDown,
        onToggleProviderEnabled = onProviderEnabledChange,
        onSetScreenScraperRegionPriority = onScreenScraperRegionPriorityChange,
        onSaveScrapingApiKey = onSaveScrapingCredentials,
        validateSteamGridDbApiKey = onValidateSteamGridDbApiKey,
        onScreenScraperLogin = onSaveScreenScraperCredentials,
        onScreenScraperLogout = onClearScreenScraperCredentials,
        validateScreenScraperCredentials = onValidateScreenScraperCredentials,
        onScrapeCollection = onScrapeAll,
        onScrapeAllPlatforms = { forceRescrape -> scrapingViewModel.scrapeAllPlatforms(platformsWithDetails, forceRescrape) },
        onStopScraping = onStopScraping,
        onSetPlatformOverride = onSetPlatformOverride,
        onClearPlatformOverride = onClearExternalOverride,
        onRescanPlatformOverride = onRescanPlatformOverride,
        onCancelPlatformOverrideScan = onCancelPlatformOverrideScan,
        onLaunchExternalRootPicker = onLaunchExternalRootPicker,
        onClearExternalRoot = onClearExternalRoot,
        onCancelExternalRootScan = onCancelExternalRootScan,
        onRescanExternalRoot = onRescanExternalRoot,
        onToggleExternalRootMediaType = onToggleExternalRootMediaType,
        onToggleExternalOverrideMediaType = onToggleExternalOverrideMediaType,
        onCoverFormatChanged = onCoverFormatChange,
        onScrapeCoverChanged = onScrapeCoverEnabledChange,
        onScrapeScreenshotsChanged = onScrapeScreenshotsEnabledChange,
        onScrapeFanartChanged = onScrapeFanartEnabledChange,
        onScrapeLogosChanged = onScrapeLogosEnabledChange,
        onScrapeVideosChanged = onScrapeVideosEnabledChange,
        onScrapeMetadataChanged = onScrapeMetadataEnabledChange,
        getPlatformScrapeInfo = onGetPlatformScrapeInfo,
        getAllPlatformsScrapeInfo = onGetAllPlatformsScrapeInfo,
        scrapingTab = lastScrapingTab,
        onScrapingTabChanged = onScrapingTabSelected,
        onBackgroundMusicEnabledChanged = onBackgroundMusicEnabledChange,
        onBackgroundMusicLoopingChanged = onBackgroundMusicLoopingChange,
        onBackgroundMusicRestartPlatformOnFocusChanged = onRestartPlatformMusicOnFocusChange,
        onBackgroundMusicRestartGameOnFocusChanged = onRestartGameMusicOnFocusChange,
        onBackgroundMusicVolumeChanged = onBackgroundMusicVolumeChange,
        onBackgroundMusicOverrideDelayChanged = onMusicOverrideDelaySecondsChange,
        onUiSoundVolumeChanged = onUiSoundVolumeChange,
        onSaveBackgroundMusic = onSaveBackgroundMusic,
        onLoadBackgroundMusicLibrary = onLoadBackgroundMusicLibrary,
        onSelectBackgroundMusic = { uri -> uri?.let(onSelectGlobalBackgroundMusic) },
        onClearBackgroundMusic = onClearGlobalBackgroundMusic,
        onSavePlatformBackgroundMusic = onSavePlatformBackgroundMusic,
        onSelectPlatformBackgroundMusic = onSelectPlatformBackgroundMusic,
        onClearPlatformBackgroundMusic = onClearPlatformBackgroundMusic,
        audioTab = lastAudioTab,
        onAudioTabChanged = onAudioTabSelected,
        appearanceThemeCallbacks = themeCallbacks,
        platformBrowserCallbacks = platformBrowserCallbacks,
        gamesViewCallbacks = gamesViewCallbacks,
        userCollections = collections,
        appearanceTab = lastAppearanceTab,
        onAppearanceTabChanged = onAppearanceTabSelected,
        overlayCards = overlayCardDataByPlatform,
        onSetOverlayMuted = onOverlayMutedChange,
        onLoadOverlayPreviewCover = onGetOverlayPreviewCoverUri,
        onLoadOverlayPickerOptions = onLoadOverlayPickerOptions,
        onOverlaySelectionFor = onOverlaySelectionFor,
        onSelectPackOverlay = onSelectPackOverlay,
        onSelectDefaultOverlay = onSelectDefaultOverlay,
        onSelectCustomOverlay = onSelectCustomOverlay,
        onSelectNoOverlay = onSelectNoOverlay,
        onDeleteCustomOverlay = onDeleteCustomOverlay,
        onLoadOverlayLibraryOptions = onLoadOverlayLibraryOptions,
        onNextLibraryOverlayName = onNextLibraryOverlayName,
        onSelectLibraryOverlay = onSelectLibraryOverlay,
        onCreateLibraryOverlay = onCreateLibraryOverlay,
        onSaveLibraryOverlay = onSaveLibraryOverlay,
        onDuplicateLibraryOverlay = onDuplicateLibraryOverlay,
        onRenameLibraryOverlay = onRenameLibraryOverlay,
        onDeleteLibraryOverlay = onDeleteLibraryOverlay,
        onLibraryOverlayUsage = onGetLibraryOverlayUsage,
        onAutoUpdateCheckEnabledChanged = onAutoUpdateCheckEnabledChange,
        onCheckForUpdates = onCheckForUpdates,
        onRestartApp = onRestartApp,
        onSeedDebugData = onSeedDebugData,
        onWebUploadServerEnabledChanged = onWebUploadEnabledChange,
        onWebUploadPortChanged = onWebUploadPortChange,
        onWebUploadIdleTimeoutChanged = onWebUploadIdleTimeoutChange,
        onWebUploadForgetDevices = onForgetWebUploadPairedDevices,
        onRegrantRomFolder = { folderPath -> folderPath?.let(onRegrantRomFolder) },
        dualScreenSettingsUiState = dualScreenSettings,
        dualScreenSettingsCallbacks = dualScreenCallbacks,
        onDismissHotkeyNormalizationMessage = onDismissHotkeyNormalizationMessage,
        onVolumeHotkeyEnabledChanged = onVolumeHotkeyEnabledChange,
        onVolumeModifierChanged = onVolumeHotkeyModifierChange,
        onVolumePairChanged = onVolumeHotkeyPairChange,
        onBrightnessHotkeyEnabledChanged = onBrightnessHotkeyEnabledChange,
        onBrightnessModifierChanged = onBrightnessHotkeyModifierChange,
        onBrightnessPairChanged = onBrightnessHotkeyPairChange,
        onBrightnessSecondaryDisplayChanged = onBrightnessAffectsSecondaryDisplayChange,
        onQuickMenuHotkeyEnabledChanged = onQuickMenuEnabledChange,
        onQuickMenuModifierChanged = onQuickMenuModifierChange,
        onQuickMenuKeyChanged = onQuickMenuKeyChange,
        platformNavigationButtons = platformNavigationButtons,
        onSettingsTabNavigationButtonsChanged = settingsOnSettingsTabNavigationButtonsChange,
        controllerPromptStyle = settingsControllerPromptStyle,
        onControllerPromptStyleChanged = settingsOnControllerPromptStyleChange,
        swapFaceButtonPrompts = settingsSwapFaceButtonPrompts,
        onSwapFaceButtonPromptsChanged = settingsOnSwapFaceButtonPromptsChange,
        openSettingsBinding = settingsOpenSettingsBinding,
        onOpenSettingsBindingChanged = { binding -> binding?.let(settingsOnOpenSettingsBindingChange) },
        openAppDrawerBinding = settingsOpenAppDrawerBinding,
        onOpenAppDrawerBindingChanged = settingsOnOpenAppDrawerBindingChange,
        openVirtualScreenBinding = settingsOpenVirtualScreenBinding,
        onOpenVirtualScreenBindingChanged = settingsOnOpenVirtualScreenBindingChange,
        openSearchBinding = settingsOpenSearchBinding,
        onOpenSearchBindingChanged = settingsOnOpenSearchBindingChange,
        searchShoulderChordEnabled = settingsSearchShoulderChordEnabled,
        onSearchShoulderChordEnabledChanged = settingsOnSearchShoulderChordEnabledChange,
        controlsTab = lastControlsTab,
        onControlsTabChanged = onControlsTabSelected,
        supportPopupFrequency = supportPopupFrequency,
        onSupportPopupFrequencyChanged = onSupportPopupFrequencyChange,
        supportWatchAdsAvailable = supportWatchAdsAvailable,
        supportAdState = supportAdState,
        onWatchSupportAd = onWatchSupportAd@{
            // findActivity may find no activity for this context. In that case the tap is ignored
            // and no ad is requested.
            val activity = context.findActivity() ?: return@onWatchSupportAd
            settingsViewModel.watchSupportAd(activity)
        },
        supportPrivacyOptionsRequired = supportPrivacyOptionsRequired,
        onRefreshAdConsentInfo = onRequestAdConsentInfoUpdate@{
            // Same guard as the ad callback: without an activity, the consent refresh is skipped.
            val activity = context.findActivity() ?: return@onRequestAdConsentInfoUpdate
            settingsViewModel.refreshConsentInfo(activity)
        },
        onManageAdConsent = onShowAdPrivacyOptions@{
            // The consent options form also needs an activity and is skipped when none is found.
            val activity = context.findActivity() ?: return@onShowAdPrivacyOptions
            settingsViewModel.showAdConsentOptions(activity)
        },
        retroAchievementsUsername = settingsRetroAchievements.orEmpty(),
        retroAchievementsApiKey = settingsRetroAchievementsApiKey.orEmpty(),
        retroAchievementsTestState = settingsRetroAchievementsTestState,
        retroAchievementsSyncInProgress = settingsRetroAchievementsSyncInProgress,
        onRetroAchievementsUsernameChanged = settingsOnRetroAchievementsUsernameChange,
        onRetroAchievementsApiKeyChanged = settingsOnRetroAchievementsApiKeyChange,
        onRetroAchievementsTestConnection = settingsOnTestRetroAchievements,
        onRetroAchievementsSyncData = settingsOnSyncRetroAchievements,
        onRetroAchievementsDisconnect = settingsOnDisconnectRetroAchievements,
    )
}

// Small bodies that forward platform and ROM actions to the view models, the state
// readers and setters used by the screen, and the helpers that build focus scope and
// move focus or tabs.
/** Imports the device's artwork for every platform, in the current scraping region. */
private fun importExternalArtworkForAllPlatforms(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel
) {
    settingsViewModel.settingsUiState.value.platforms.forEach { target ->
        homeViewModel.scrapePlatformArtworkFromDevice(target, settingsViewModel.currentRegion)
    }
}

/**
 * Refreshes one platform by id. ROM counts are reloaded in the completion callback, so the counts
 * shown match the finished scan, not a partial one.
 */
private fun onRefreshPlatformRoms(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    platformWithDetails: PlatformWithDetails
) {
    homeViewModel.refreshPlatformRoms(
        platformWithDetails.platform.id,
        onComplete = { settingsViewModel.refreshRomCounts() }
    )
}

/**
 * Same pattern as the single-platform refresh: counts are reloaded once the whole refresh
 * completes.
 */
private fun onRefreshAllPlatforms(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel
) {
    homeViewModel.refreshAllPlatforms(
        onComplete = { settingsViewModel.refreshRomCounts() }
    )
}

/**
 * Forwards every field by name to addPlatform and reloads ROM counts on completion, so the new
 * platform's count appears once adding finishes.
 */
private fun onAddPlatform(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    internalName: String,
    displayName: String,
    colorHex: String,
    emulatorPackage: String,
    coreName: String?,
    romFolders: List<RomFolderDetector.RomFolderInfo>,
    aspectRatio: Float
) {
    homeViewModel.addPlatform(
        internalName = internalName,
        displayName = displayName,
        colorHex = colorHex,
        emulatorPackage = emulatorPackage,
        coreName = coreName,
        romFolders = romFolders,
        aspectRatio = aspectRatio,
        onComplete = { settingsViewModel.refreshRomCounts() }
    )
}

/**
 * Custom platforms take launch arguments and extensions instead of an internal name and core.
 * Counts are reloaded on completion as with the other add path.
 */
private fun onAddCustomPlatform(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    displayName: String,
    colorHex: String,
    emulatorPackage: String,
    amStartArguments: String,
    customExtensions: String,
    romFolders: List<RomFolderDetector.RomFolderInfo>,
    aspectRatio: Float
) {
    homeViewModel.addCustomPlatform(
        displayName = displayName,
        colorHex = colorHex,
        emulatorPackage = emulatorPackage,
        amStartArguments = amStartArguments,
        customExtensions = customExtensions,
        romFolders = romFolders,
        aspectRatio = aspectRatio,
        onComplete = { settingsViewModel.refreshRomCounts() }
    )
}

/**
 * Forwards all edited fields to updatePlatform. ROM rescans are requested only when the caller
 * asked and the platform is not native Android. For example, shouldRefreshRoms true on a native
 * Android platform still gives refreshRoms false.
 */
private fun onUpdatePlatform(
    homeViewModel: HomeViewModel,
    settingsViewModel: SettingsViewModel,
    platformWithDetails: PlatformWithDetails,
    displayName: String,
    emulatorPackage: String,
    coreName: String?,
    playerUniqueId: String?,
    aspectRatio: Float,
    backgroundUri: String?,
    logoUri: String?,
    iconUri: String?,
    backgroundMusicUri: String?,
    includeSubfolders: Boolean,
    displayPreference: String?,
    updateOptions: PlatformUpdateOptions
) {
    homeViewModel.updatePlatform(
        platformWithDetails = platformWithDetails,
        displayName = displayName,
        emulatorPackage = emulatorPackage,
        coreName = coreName,
        playerUniqueId = playerUniqueId,
        aspectRatio = aspectRatio,
        backgroundUri = backgroundUri,
        logoUri = logoUri,
        iconUri = iconUri,
        backgroundMusicUri = backgroundMusicUri,
        includeSubfolders = includeSubfolders,
        displayPreference = displayPreference,
        refreshRoms = updateOptions.shouldRefreshRoms &&
            !platformWithDetails.platform.isNativeAndroid,
        onComplete = { settingsViewModel.refreshRomCounts() },
        launchSettings = updateOptions.launchSettings
    )
    // Called right after updatePlatform returns, not from its completion callback, so editing ends
    // without waiting for the update or any rescan to finish.
    settingsViewModel.cancelPlatformEditing()
}

/**
 * Builds the key for the current view. tabKey is the selected tab's enum name for tabbed sections.
 * For Platforms it is set only on the collection editor, using the collection editor tab.
 * platformScreen is set only in Platforms. subScreenKey is the edited platform's id or the
 * collection id as text. For example, Platforms on the Edit screen gives tabKey null,
 * platformScreen Edit and subScreenKey the platform's id.
 */
private fun buildFocusScope(settingsState: SettingsUiState): SettingsFocusScope {
    return SettingsFocusScope(
        section = settingsState.selectedSection,
        tabKey = when (settingsState.selectedSection) {
            SettingsSection.General -> settingsState.generalTab.name
            SettingsSection.Appearance -> settingsState.appearanceTab.name
            SettingsSection.Scraping -> settingsState.scrapingTab.name
            SettingsSection.Controls -> settingsState.controlsTab.name
            SettingsSection.Audio -> settingsState.audioTab.name
            // The platform Edit screen gets no tabKey, so switching platform editor tabs does not
            // change this part of the scope, even though applyTabSwitchDelta cycles those tabs.
            SettingsSection.Platforms -> {
                if (settingsState.activePlatformScreen == PlatformScreen.EditCollection) {
                    settingsState.collectionEditorTab.name
                } else {
                    null
                }
            }
            else -> null
        },
        platformScreen = if (settingsState.selectedSection == SettingsSection.Platforms) {
            settingsState.activePlatformScreen
        } else {
            null
        },
        subScreenKey = when {
            settingsState.selectedSection != SettingsSection.Platforms -> null
            // Null-safe chains give a null subScreenKey when no platform or collection is loaded,
            // so an edit screen without data shares a scope with any other such screen.
            settingsState.activePlatformScreen == PlatformScreen.Edit -> settingsState.editingPlatform?.platform?.id
            settingsState.activePlatformScreen == PlatformScreen.EditCollection -> settingsState.editingCollection?.id?.toString()
            else -> null
        }
    )
}

/**
 * Sends the delta to the cycle function of the selected section's tab set. In Platforms, only the
 * platform editor and collection editor have tabs. Other platform screens and sections not listed
 * ignore the delta.
 */
private fun applyTabSwitchDelta(
    settingsViewModel: SettingsViewModel,
    settingsState: SettingsUiState,
    delta: Int
) {
    when (settingsState.selectedSection) {
        SettingsSection.General -> settingsViewModel.cycleGeneralTab(delta)
        SettingsSection.Appearance -> settingsViewModel.cycleAppearanceTab(delta)
        SettingsSection.Scraping -> settingsViewModel.cycleScrapingTab(delta)
        SettingsSection.Controls -> settingsViewModel.cycleControlsTab(delta)
        SettingsSection.Audio -> settingsViewModel.cycleAudioTab(delta)
        SettingsSection.Platforms -> when (settingsState.activePlatformScreen) {
            PlatformScreen.Edit -> settingsViewModel.cyclePlatformEditorTab(delta)
            PlatformScreen.EditCollection -> settingsViewModel.cycleCollectionEditorTab(delta)
            else -> Unit
        }
        else -> Unit
    }
}

/**
 * Tries the direction first and falls back to linear order: Up and Left fall back to Previous,
 * Down and Right to Next. The || short-circuits, so the fallback runs only when the directional
 * move found no target. The result tells the key handler whether focus moved, which decides
 * whether the key is consumed.
 */
private fun moveBootstrapFocus(
    focusManager: FocusManager,
    direction: SettingsBootstrapDirection
): Boolean {
    return when (direction) {
        SettingsBootstrapDirection.Up ->
            focusManager.moveFocus(FocusDirection.Up) || focusManager.moveFocus(FocusDirection.Previous)
        SettingsBootstrapDirection.Down ->
            focusManager.moveFocus(FocusDirection.Down) || focusManager.moveFocus(FocusDirection.Next)
        SettingsBootstrapDirection.Left ->
            focusManager.moveFocus(FocusDirection.Left) || focusManager.moveFocus(FocusDirection.Previous)
        SettingsBootstrapDirection.Right ->
            focusManager.moveFocus(FocusDirection.Right) || focusManager.moveFocus(FocusDirection.Next)
    }
}

private fun readSettingsState(state: State<SettingsUiState>): SettingsUiState = state.value
private fun readCollections(state: State<List<UserCollection>>): List<UserCollection> = state.value
private fun readHomeState(state: State<HomeUiState>): HomeUiState = state.value
private fun readScrapingState(state: State<ScrapingUiState>): ScrapingUiState = state.value
private fun readStringState(state: State<String?>): String? = state.value
private fun readBooleanState(state: State<Boolean>): Boolean = state.value
private fun readOverlayCards(state: State<Map<String, OverlayCardData>>): Map<String, OverlayCardData> = state.value
private fun readScreenConfig(state: State<ScreenConfig>): ScreenConfig = state.value
private fun readSecondScreenConfig(state: State<ScreenConfig>): ScreenConfig = state.value
private fun readExternalWidgetBoardConfig(state: State<ExternalWidgetBoardConfig>): ExternalWidgetBoardConfig = state.value
private fun setRomRootRemovalState(
    state: MutableState<RomRootRemovalState>,
    value: RomRootRemovalState
) {
    state.value = value
}

private fun setAndroidAppSelectionRequest(
    state: MutableState<AndroidAppSelectionRequest?>,
    value: AndroidAppSelectionRequest?
) {
    state.value = value
}

private fun setScrapeDialogRequest(
    state: MutableState<ScrapeDialogRequest?>,
    value: ScrapeDialogRequest?
) {
    state.value = value
}

private fun setConfirmationDialogRequest(
    state: MutableState<ConfirmationDialogRequest?>,
    value: ConfirmationDialogRequest?
) {
    state.value = value
}

private fun setOverlayConfigRequest(
    state: MutableState<OverlayConfigRequest?>,
    value: OverlayConfigRequest?
) {
    state.value = value
}
