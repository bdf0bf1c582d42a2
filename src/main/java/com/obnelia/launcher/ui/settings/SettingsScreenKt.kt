package com.obnelia.launcher.ui.settings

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
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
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

/**
 * Upper bound on frames to wait for focus to come back after an overlay closes. At 60 Hz, 12
 * frames is about 200 ms.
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
    val uiStateHolder = settingsViewModel.settingsUiState
    val uiState by uiStateHolder.collectAsState()
    val userCollections by settingsViewModel.userCollections.collectAsState()
    val coroutineScope = rememberCoroutineScope()

    val homeUiStateHolder = homeViewModel.homeUiState
    val homeUiState by homeUiStateHolder.collectAsState()

    val scrapingStateHolder = scrapingViewModel.uiState
    val scrapingState by scrapingStateHolder.collectAsState()

    // Scraping progress comes from the scraping view model; every other field comes from the
    // settings state.
    val combinedUiState = uiState.copy(
        scrapingInProgress = scrapingState.scrapingInProgress,
        scrapingProgress = scrapingState.scrapingProgress,
    )

    // Overlay state for modals
    var pendingRomRootRemoval by remember { mutableStateOf<RomRootRemovalState?>(null) }
    var showFinalRemovalConfirmation by remember { mutableStateOf(false) }
    var androidAppSelectionRequest by remember { mutableStateOf<AndroidAppSelectionRequest?>(null) }
    var scrapeDialogRequest by remember { mutableStateOf<ScrapeDialogRequest?>(null) }
    var confirmationRequest by remember { mutableStateOf<ConfirmationDialogRequest?>(null) }
    var overlayConfigRequest by remember { mutableStateOf<OverlayConfigRequest?>(null) }

    // Usage is loaded before the dialog is shown. The final-step flag is reset so the first
    // confirmation step always appears.
    val onRomRootRemovalRequested: (RomRootItem) -> Unit = { item ->
        coroutineScope.launch {
            val usage = settingsViewModel.getRomRootUsage(item)
            showFinalRemovalConfirmation = false
            pendingRomRootRemoval = RomRootRemovalState(item, usage)
        }
    }

    val isPlatformEditing = uiState.activePlatformScreen == PlatformScreen.Add ||
        uiState.activePlatformScreen == PlatformScreen.Edit ||
        uiState.activePlatformScreen == PlatformScreen.EditCollection
    val isEditingUserCollection = uiState.activePlatformScreen == PlatformScreen.EditCollection
    // A collection edit opened from the home collections grid returns to home instead of to the
    // platform list.
    val shouldReturnToHomeFromCollectionEdit =
        isEditingUserCollection &&
            uiState.collectionEditorEntrySource == CollectionEditorEntrySource.HomeCollectionsGrid

    val playSound = LocalSoundManager.current

    // Editing is cancelled before leaving for home, so the editor is not left open.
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
    val isCurrentlyEditingText = textEditingTracker.isEditing()

    // System Back is handled here only in the platform editing screens, and not while a text
    // field is being edited.
    BackHandler(enabled = isPlatformEditing && !isCurrentlyEditingText) {
        handlePlatformBack()
    }

    val settingsFocusRequester = remember { FocusRequester() }
    val settingsRailFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val inputModeManager = LocalInputModeManager.current

    var hasFocus by remember { mutableStateOf(false) }
    var isRootDirectlyFocused by remember { mutableStateOf(false) }
    // Tracks whether the content pane currently holds focus.
    var contentHasFocus by remember { mutableStateOf(false) }
    // Set when a tab is switched by key while the content pane held focus; cleared one frame
    // after the focus scope changes.
    var allowAutoFocusAfterTabSwitch by remember { mutableStateOf(false) }
    val platformCardInnerFocusActive = remember { mutableStateOf(false) }
    val dropdownHost = rememberGamepadDropdownHostState()
    val settingsModalHost = remember { SettingsModalHostState() }

    // Keeps content focus latched while a dropdown or modal is shown, until focus returns to the
    // content pane or the bounded wait runs out.
    var contentFocusLatched by remember { mutableStateOf(false) }
    // Latches while a dropdown or modal is open. When both close, the latch waits up to
    // OVERLAY_CLOSE_FOCUS_RESTORE_MAX_ATTEMPTS frames for the content pane to regain focus, then
    // clears even if it never did.
    LaunchedEffect(dropdownHost.isVisible, settingsModalHost.isVisible) {
        if (dropdownHost.isVisible || settingsModalHost.isVisible) {
            contentFocusLatched = true
        } else if (contentFocusLatched) {
            var attempts = 0
            while (!contentHasFocus && attempts < OVERLAY_CLOSE_FOCUS_RESTORE_MAX_ATTEMPTS) {
                withFrameNanos { }
                attempts++
            }
            contentFocusLatched = false
        }
    }

    // Stays true while an overlay is open and during the latch wait. Content focus then counts as
    // active even though the overlay holds real focus.
    val isContentFocusActive = contentHasFocus ||
        dropdownHost.isVisible ||
        settingsModalHost.isVisible ||
        contentFocusLatched

    // Pulls focus back to the root when the section or platform screen changes while nothing here
    // is focused. Inner card focus is reset outside the platform list.
    LaunchedEffect(uiState.selectedSection, uiState.activePlatformScreen) {
        if (!hasFocus) {
            settingsFocusRequester.requestFocus()
        }
        if (uiState.activePlatformScreen != PlatformScreen.List) {
            platformCardInnerFocusActive.value = false
        }
    }

    // When the root container itself holds focus, switch to keyboard input mode and hand focus to
    // the section rail, retrying for a bounded number of frames until the rail accepts it.
    LaunchedEffect(hasFocus, uiState.selectedSection, uiState.activePlatformScreen) {
        // Acts only when the root node itself is focused, not when a descendant holds focus.
        if (!hasFocus || !isRootDirectlyFocused) return@LaunchedEffect
        // Switches to keyboard input mode and waits a frame before moving focus.
        inputModeManager.requestInputMode(InputMode.Keyboard)
        withFrameNanos { }
        focusManager.moveFocus(FocusDirection.Next)
        var attempts = 0
        // runCatching counts only a thrown exception as failure, such as a requester not yet
        // attached; the returned value is not checked. Gives up after 20 retries.
        while (!runCatching { settingsRailFocusRequester.requestFocus() }.isSuccess && attempts < 20) {
            withFrameNanos { }
            attempts++
        }
    }

    // Rebuilt only when one of these keys changes. A uiState field that buildFocusScope reads but
    // is missing here would leave a stale scope.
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
    // Remembered once, so every recreated context below shares the same entry-focus state.
    val focusMemoryState = remember { SettingsContentEntryFocus() }
    // Recreated when the scope or either focus flag changes. Auto-focus into content is allowed
    // while content focus is active or right after a tab switch.
    val focusMemoryContext = remember(
        focusScope,
        settingsViewModel,
        isContentFocusActive,
        allowAutoFocusAfterTabSwitch,
    ) {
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
        if (allowAutoFocusAfterTabSwitch) {
            withFrameNanos { }
            allowAutoFocusAfterTabSwitch = false
        }
    }

    val footerShortcutHost = remember { SettingsFooterShortcutHost() }

    val overlayFocusMemory = remember { SettingsOverlayFocusMemory() }
    var hadAnyBlockingOverlay by remember { mutableStateOf(false) }
    // Every overlay drawn below must be listed here. An unlisted overlay would let the screen
    // route its keys underneath it and would skip the focus save and restore.
    val isAnyBlockingOverlayVisible =
        dropdownHost.isVisible ||
        settingsModalHost.isVisible ||
        androidAppSelectionRequest != null ||
        scrapeDialogRequest != null ||
        confirmationRequest != null ||
        overlayConfigRequest != null ||
        pendingRomRootRemoval != null

    // Saves focus only when the first blocking overlay opens; switching from one overlay straight
    // to another does not save again. On close, restoration is retried once per frame and stops
    // when the content pane has focus, after OVERLAY_CLOSE_FOCUS_RESTORE_MAX_ATTEMPTS frames, or
    // as soon as restoreAfterOverlay() returns false.
    LaunchedEffect(isAnyBlockingOverlayVisible) {
        if (isAnyBlockingOverlayVisible && !hadAnyBlockingOverlay) {
            overlayFocusMemory.saveForOverlay()
            hadAnyBlockingOverlay = isAnyBlockingOverlayVisible
        } else if (!isAnyBlockingOverlayVisible && hadAnyBlockingOverlay) {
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

    // focusRequester is placed before focusable so the requester targets this node. In
    // onFocusChanged, hasFocus includes descendants while isFocused is true only for the root
    // itself.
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
                when (
                    val route = routeSettingsKeyDown(
                        keyCode = keyEvent.nativeKeyEvent.keyCode,
                        state = SettingsKeyRoutingState(
                            selectedSection = uiState.selectedSection,
                            activePlatformScreen = uiState.activePlatformScreen,
                            navigateTabs = uiState.settingsTabNavigationButtons,
                            isRootDirectlyFocused = isRootDirectlyFocused,
                            settingsShellGamepadKeyCode =
                                uiState.openSettingsBinding.keyCode,
                            platformCardInnerFocusActive = platformCardInnerFocusActive.value,
                            isTextEditing = textEditingTracker.isEditing(),
                        ),
                    )
                ) {
                    is SettingsKeyRoute.Close -> {
                        val resolution = resolveSettingsCloseAction(
                            route.keyCode,
                            uiState.openSettingsBinding.keyCode,
                            footerShortcutHost::handleKeyDown,
                        )
                        when (resolution) {
                            SettingsCloseResolution.ConsumedByFooter -> Unit
                            SettingsCloseResolution.CloseWindow -> {
                                // Arms the guard only when the closing key is also the
                                // open-settings binding; other close keys leave it untouched.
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
                        // Content focus is read before the tab switch changes state. Auto-focus is
                        // then allowed only if the pane held focus when the key was pressed.
                        val hadContentFocus = contentHasFocus
                        playSound.playTabSwitchSound()
                        applyTabSwitchDelta(settingsViewModel, uiState, route.delta)
                        if (hadContentFocus) {
                            allowAutoFocusAfterTabSwitch = true
                        }
                        true
                    }
                    is SettingsKeyRoute.BootstrapFocus ->
                        moveBootstrapFocus(focusManager, route.direction)
                    // Returns false so the focused text field receives the key.
                    SettingsKeyRoute.DeferToTextEditing -> false
                    SettingsKeyRoute.Consumed -> true
                    // Unrouted keys fall through to footer shortcuts, whose result decides whether
                    // the key is consumed.
                    SettingsKeyRoute.NotHandled ->
                        footerShortcutHost.handleKeyDown(keyEvent.nativeKeyEvent.keyCode)
                }
            },
        color = Color.Transparent,
        contentColor = MaterialTheme.colorScheme.onBackground,
    ) {
        // Each host lambda stores a request; a non-null request shows its overlay below and marks
        // it as blocking.
        CompositionLocalProvider(
            LocalSettingsFocusMemoryContext provides focusMemoryContext,
            LocalPlatformCardInnerFocusActive provides platformCardInnerFocusActive,
            LocalSettingsFooterShortcutHost provides footerShortcutHost,
            LocalAndroidAppSelectionHost provides { request -> androidAppSelectionRequest = request },
            LocalScrapeDialogHost provides { request -> scrapeDialogRequest = request },
            LocalConfirmationDialogHost provides { request -> confirmationRequest = request },
            LocalOverlayConfigHost provides { request -> overlayConfigRequest = request },
            LocalGamepadDropdownHost provides dropdownHost,
            LocalSettingsModalHost provides settingsModalHost,
            LocalSettingsOverlayFocusMemory provides overlayFocusMemory,
            LocalOverlayTextEditingTracker provides textEditingTracker,
        ) {
            SettingsScreenContent(
                settingsViewModel = settingsViewModel,
                homeViewModel = homeViewModel,
                scrapingViewModel = scrapingViewModel,
                settingsState = combinedUiState,
                userCollections = userCollections,
                platforms = platforms,
                romCounts = romCounts,
                onNavigateBack = onNavigateBack,
                onBackNavigation = handlePlatformBack,
                shouldReturnToHomeFromCollectionEdit = shouldReturnToHomeFromCollectionEdit,
                sectionRailFocusRequester = settingsRailFocusRequester,
                hasFocus = hasFocus,
                contentHasFocus = contentHasFocus,
                onContentFocusChanged = { contentHasFocus = it },
                allowAutoFocusAfterTabSwitch = allowAutoFocusAfterTabSwitch,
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
                onRequestRomRootRemoval = onRomRootRemovalRequested,
            )
        }

        androidAppSelectionRequest?.let { request ->
            AndroidAppSelectionDialog(
                request.platformId,
                {
                    // The request is cleared before onClosed runs.
                    androidAppSelectionRequest = null
                    request.onClosed()
                },
                request.onApplied,
                request.mode,
                request.shortcutPlatformInternalName,
                playSound,
            )
        }

        scrapeDialogRequest?.let { request ->
            ScrapeDialogOverlay(request, playSound)
        }

        confirmationRequest?.let { request ->
            ConfirmationDialogOverlay(request, { confirmationRequest = null })
        }

        // Surface stacks its children, so overlays drawn later here appear above earlier ones.
        settingsModalHost.content?.invoke()

        overlayConfigRequest?.let { request ->
            OverlayConfigFlow(request, { overlayConfigRequest = null })
        }

        // Removal takes two steps: a first confirmation with usage details, then a final
        // destructive confirmation.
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
                // The usage line is included only when at least one platform uses this root.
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
                        // Keeps the pending removal when the first step was confirmed, so the
                        // final step can show.
                        if (!showFinalRemovalConfirmation) {
                            pendingRomRootRemoval = null
                        }
                    },
                )
            } else {
                // Shows the ROM count when there are ROMs; otherwise only the folder count.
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
                        isDestructive = true,
                        onConfirm = {
                            coroutineScope.launch {
                                // Platforms are refreshed only after the root removal completes,
                                // in the same coroutine.
                                settingsViewModel.removeRomRoot(pending.root)
                                homeViewModel.refreshPlatforms()
                            }
                        },
                    ),
                    {
                        // Dismissing the final step clears both flags, so a later removal starts
                        // again at the first step.
                        showFinalRemovalConfirmation = false
                        pendingRomRootRemoval = null
                    },
                )
            }
        }
        // Drawn last, so the dropdown sits above all other overlays.
        GamepadDropdownInTreeOverlay(dropdownHost)
    }
}
