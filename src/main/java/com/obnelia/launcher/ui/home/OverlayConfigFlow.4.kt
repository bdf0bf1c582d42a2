/*
 * Runs the overlay picker panel for one platform, or for a single game that can fall back to the
 * platform's overlay. When the platform id changes, the panel loads the current selection, the
 * library and pack options and a sample cover, then seeds the highlighted card. In normal mode a
 * card click updates the highlight at once and applies the choice in the background, and an apply
 * token keeps only the newest result. In copy mode a click opens the editor with that card as its
 * copy source. Effects move focus back after dialogs, dropdowns and copy mode close, delete
 * dialogs confirm removals, and errors clear after four seconds.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Layers
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.OverlayPreset
import com.obnelia.launcher.domain.theme.AppearanceSource
import com.obnelia.launcher.domain.theme.OverlayConfig
import com.obnelia.launcher.domain.theme.OverlayCoverWindow
import com.obnelia.launcher.domain.theme.OverlayLibraryOption
import com.obnelia.launcher.domain.theme.OverlayPickerOption
import com.obnelia.launcher.domain.theme.OverlaySelection
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.SlideEdge
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Picker panel: derives the active selection, the grid items and copy sources from the
// request and its state, wires the effects and dialogs, and lays out the panel.
@Composable
private fun OverlayPickerPanel(
    request: OverlayConfigRequest,
    onPick: (Uri) -> Unit,
    onRoute: (OverlayConfigRoute) -> Unit,
    onOverlaysChanged: () -> Unit,
    customSlotOccupied: Boolean,
    onCustomDeleted: () -> Unit,
    onCancel: () -> Unit,
) {
    val platform = request.platform.platform
    val platformId = platform.id
    // In game scope the grid also offers a use-platform card, and a null saved selection means the
    // game inherits the platform overlay.
    val isGameScope = request.scope is OverlayConfigScope.Game
    val coroutineScope = rememberCoroutineScope()
    val inputModeManager = LocalInputModeManager.current
    val firstCardFocus = remember { FocusRequester() }
    val newOverlayChipFocus = remember { FocusRequester() }
    // Null means the pack options are still loading, and the first-card focus effect waits on that
    // null check.
    var options by remember { mutableStateOf<List<OverlayPickerOption>?>(null) }
    var libraryOptions by remember { mutableStateOf<List<OverlayLibraryOption>>(emptyList()) }
    var source by remember { mutableStateOf<OverlaySelection?>(null) }
    var showDeleteLibraryConfirm by remember { mutableStateOf<OverlayLibraryOption?>(null) }
    // Pair of (sets, platforms) still using the library overlay that is about to be deleted,
    // fetched before its dialog opens.
    var libraryUsage by remember { mutableStateOf(0 to 0) }
    // Each had-flag lets its effect tell a real close from the first composition, where the
    // watched value is already false or null, so focus only moves after something was open.
    var hadDeleteLibraryConfirm by remember { mutableStateOf(false) }
    var sampleCover by remember { mutableStateOf<String?>(null) }
    // The card the panel treats as current, and null when nothing is selected; applyActive and the
    // delete handlers replace it.
    var active by remember { mutableStateOf<PickerActive?>(null) }
    var showDeleteCustomConfirm by remember { mutableStateOf(false) }
    var hadDeleteCustomConfirm by remember { mutableStateOf(false) }
    var navigatingAway by remember { mutableStateOf(false) }
    // Grid key of the focused card, read by adjustTarget, customFocused and focusedLibraryOption.
    var focusedKey by remember { mutableStateOf<String?>(null) }
    // Keyed on platformId, so copy mode, the pack filter, cross-platform copy sources and the
    // apply token all reset when the platform changes.
    var copyMode by remember(platformId) { mutableStateOf(false) }
    var hadCopyMode by remember(platformId) { mutableStateOf(false) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var packFilter by remember(platformId) { mutableStateOf<String?>(null) }
    var allPlatformCopySources by remember(platformId) {
        mutableStateOf<List<OverlayCopySourcePlatform>?>(null)
    }
    var applyToken by remember(platformId) { mutableStateOf(0) }
    // Falls back to a portrait 2:3 cover when the platform has no ratio, so a null ratio gives
    // about 0.667.
    val coverAspectRatio = platform.aspectRatio ?: (2f / 3f)
    // Gets sampleCover, which stays null until the load effect fills it, together with the
    // fallback ratio.
    val decodedAspectRatio = rememberDecodedCoverAspect(sampleCover, coverAspectRatio)
    val customLabel = stringResource(R.string.overlay_picker_custom_label)
    val customStatus = stringResource(R.string.overlay_status_custom)
    val builtinSublabel = stringResource(R.string.overlay_picker_builtin_sublabel)
    val linkFailed = stringResource(R.string.overlay_picker_link_failed)
    val deleteFailed = stringResource(R.string.overlay_picker_delete_failed)
    // Maps a pack option to a card, using its URIs and working out the cover window from the
    // pack's theme source and config; without an edit action, onAdjust only selects it.
    val activeFromOption: (OverlayPickerOption) -> PickerActive = { option ->
        PickerActive(
            imageUri = option.imageUri,
            imageRes = null,
            maskUri = option.maskUri,
            maskRes = null,
            draft = option.config,
            coverAspectRatio = OverlayCoverWindow.windowForSource(
                AppearanceSource.Theme(option.packId),
                option.config,
                coverAspectRatio,
            ),
            title = option.displayName,
            sublabel = option.packName,
            gridKey = OverlayPickerGridItem.Pack(option).gridKey,
            editAction = null,
        )
    }
    // Built-in presets use drawable resources instead of URIs and keep the platform's cover ratio
    // unchanged.
    val presetActive: (OverlayPreset) -> PickerActive = { preset ->
        PickerActive(
            imageUri = null,
            imageRes = preset.drawableRes,
            maskUri = null,
            maskRes = preset.maskDrawableRes,
            draft = toOverlayConfig(preset),
            coverAspectRatio = coverAspectRatio,
            title = preset.displayName,
            sublabel = builtinSublabel,
            gridKey = OverlayPickerGridItem.Default(preset).gridKey,
            editAction = null,
        )
    }
    // Reads the platform's own overlay and mask URIs, and toManualOverlayConfig runs twice, once
    // for the draft and once for its ratio. The edit action opens the editor with default
    // arguments.
    val customActive: () -> PickerActive = {
        PickerActive(
            imageUri = platform.overlayUri,
            imageRes = null,
            maskUri = platform.overlayMaskUri,
            maskRes = null,
            draft = toManualOverlayConfig(platform),
            coverAspectRatio = toManualOverlayConfig(platform).coverAspectRatio,
            title = customLabel,
            sublabel = customStatus,
            gridKey = OverlayPickerGridItem.Custom.gridKey,
            editAction = { OverlayConfigRoute.Editor() },
        )
    }
    // Uses the same status string as customStatus, so library cards and the custom card share one
    // sublabel.
    val libraryStatus = stringResource(R.string.overlay_status_custom)
    // Library cards carry their own config ratio, and their edit action passes the option on to
    // the editor.
    val libraryActive: (OverlayLibraryOption) -> PickerActive = { option ->
        PickerActive(
            imageUri = option.imageUri,
            imageRes = null,
            maskUri = option.maskUri,
            maskRes = null,
            draft = option.config,
            coverAspectRatio = option.config.coverAspectRatio,
            title = option.displayName,
            sublabel = libraryStatus,
            gridKey = OverlayPickerGridItem.Library(option).gridKey,
            editAction = { OverlayConfigRoute.Editor(libraryOption = option) },
        )
    }
    val usePlatformTitle = stringResource(R.string.game_options_overlay_picker_use_platform)
    val usePlatformDesc = stringResource(R.string.game_options_overlay_picker_use_platform_desc)
    // The inherit-platform card has no image, an empty default OverlayConfig and the layers icon,
    // and it cannot be edited.
    val usePlatformActive: () -> PickerActive = {
        PickerActive(
            imageUri = null,
            imageRes = null,
            maskUri = null,
            maskRes = null,
            draft = OverlayConfig(),
            coverAspectRatio = coverAspectRatio,
            title = usePlatformTitle,
            sublabel = usePlatformDesc,
            gridKey = OverlayPickerGridItem.UsePlatform.gridKey,
            icon = Icons.Filled.Layers,
            editAction = null,
        )
    }

    // Order matters: the sample cover loads in a child coroutine so it does not hold up the rest.
    // The selection and library options are assigned before the seed is resolved, because the seed
    // reads both. In game scope a null selection seeds the use-platform card.
    LaunchedEffect(platformId) {
        launch { sampleCover = request.onSampleCoverFor(platformId) }
        source = request.onOverlaySelectionFor(platformId)
        libraryOptions = request.onLoadLibraryOptions()
        val loaded = request.onLoadPickerOptions(platformId)
        options = loaded
        active = if (isGameScope && source == null) {
            usePlatformActive()
        } else {
            // A DefaultPreset seed with an id findById does not know falls back to CARTRIDGE, and
            // None leaves no card active.
            when (val seeded = resolvePickerActiveSeed(source, loaded, customSlotOccupied, libraryOptions)) {
                is PickerActiveSeed.PackOption -> activeFromOption(seeded.option)
                is PickerActiveSeed.DefaultPreset ->
                    presetActive(OverlayPreset.findById(seeded.presetId) ?: OverlayPreset.CARTRIDGE)
                is PickerActiveSeed.LibraryOption -> libraryActive(seeded.option)
                PickerActiveSeed.Custom -> customActive()
                PickerActiveSeed.None -> null
            }
        }
    }

    // The effect is keyed on the boolean, not the list, so it fires once when loading ends and not
    // on later option updates.
    val optionsLoaded = options != null
    LaunchedEffect(optionsLoaded) {
        if (optionsLoaded) {
            // Wait one frame so the first card is laid out before focusing it.
            withFrameNanos { }
            firstCardFocus.safeRequestFocus()
        }
    }

    // The system content picker gives null on cancel, and that result is dropped without calling
    // onPick.
    val pickImage = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
    ) { uri ->
        if (uri != null) onPick(uri)
    }
    val gridSpacing = dimensionResource(R.dimen.overlay_picker_grid_spacing)
    val cornerRadius = dimensionResource(R.dimen.overlay_picker_card_corner_radius)
    val labelSpacing = dimensionResource(R.dimen.overlay_picker_card_label_spacing)
    val horizontalPadding = dimensionResource(R.dimen.overlay_dialog_padding_horizontal)
    val footerGap = dimensionResource(R.dimen.overlay_footer_vertical_gap)

    val soundManager = LocalSoundManager.current

    val currentOptions = options
    val platformDisplayName = request.platform.platform.displayName
    // Pack filter choices, with one entry per pack: three options from two packs give two pairs,
    // and this is recomputed only when the options list changes.
    val packChoices = remember(currentOptions) {
        currentOptions?.map { it.packId to it.packName }?.distinct() ?: emptyList()
    }

    // Rebuilt on every recomposition, so filter, selection or library changes reach the grid at
    // once.
    val gridItems = buildOverlayPickerGridItems(
        currentOptions ?: emptyList(),
        packFilter,
        customSlotOccupied,
        active?.gridKey,
        isGameScope,
        libraryOptions,
    )

    // Until the cross-platform list arrives, the current platform's own options act as a one-entry
    // source list, so copy mode has something to show right away.
    val copySources = if (copyMode) {
        buildOverlayCopySources(
            platformId,
            allPlatformCopySources ?: listOf(
                OverlayCopySourcePlatform(
                    platformId,
                    platformDisplayName,
                    currentOptions ?: emptyList(),
                ),
            ),
            OverlayPreset.ALL_PRESETS,
            libraryOptions,
            packFilter,
        )
    } else {
        emptyList()
    }

    // Shows the new selection right away; only the latest request reports its outcome.
    val applyActive: (PickerActive?, suspend () -> Boolean) -> Unit = { next, apply ->
        val token = applyToken + 1
        applyToken = token
        active = next
        coroutineScope.launch {
            // If A is picked (token 1) and then B (token 2), A's result comes back while
            // applyToken is 2 and is ignored. Only B's result triggers onOverlaysChanged or the
            // link-failed message.
            val applied = apply()
            if (applyToken == token) {
                if (applied) onOverlaysChanged() else errorMessage = linkFailed
            }
        }
    }

    // Inheriting the platform overlay goes through onUsePlatformOverlay rather than the per-item
    // select call.
    val selectUsePlatform: () -> Unit = {
        applyActive(usePlatformActive()) { request.onUsePlatformOverlay() }
    }

    val itemToActive: (OverlayPickerGridItem) -> PickerActive = { item ->
        when (item) {
            // Turns any grid item into its card data, shared by selection and by onAdjust.
            OverlayPickerGridItem.Custom -> customActive()
            is OverlayPickerGridItem.Default -> presetActive(item.preset)
            is OverlayPickerGridItem.Pack -> activeFromOption(item.option)
            is OverlayPickerGridItem.Library -> libraryActive(item.option)
            OverlayPickerGridItem.UsePlatform -> usePlatformActive()
        }
    }

    val selectItem: (OverlayPickerGridItem) -> Unit = { item ->
        if (item == OverlayPickerGridItem.UsePlatform) {
            selectUsePlatform()
        } else {
            // All other items are saved through onSelectOverlayItem with the platform id and the
            // item.
            applyActive(itemToActive(item)) { request.onSelectOverlayItem(platformId, item) }
        }
    }

    // The navigatingAway guard stops repeated presses from routing twice, and copy mode ends
    // before the editor route is pushed.
    val copyItem: (OverlayPickerGridItem) -> Unit = { item ->
        if (!navigatingAway) {
            navigatingAway = true
            copyMode = false
            onRoute(OverlayConfigRoute.Editor(copySource = item))
        }
    }

    // One click handler serves both modes, and copyMode decides whether a card is copied or
    // selected.
    val onCardClick: (OverlayPickerGridItem) -> Unit = { item ->
        if (copyMode) copyItem(item) else selectItem(item)
    }

    val adjustTarget: () -> PickerAdjustTarget = {
        resolvePickerAdjustTarget(isGameScope, focusedKey, active)
    }

    // Resolves the target from scope, focus and the active card, and does nothing if that key is
    // not in the current grid, for example when it is filtered out.
    val onAdjust: () -> Unit = {
        val target = adjustTarget()
        val item = gridItems.firstOrNull { it.gridKey == target.gridKey }
        if (item != null && !navigatingAway) {
            // The target is selected first if it is not already active. Only custom and library
            // cards then open the editor; other cards are just selected.
            val next = itemToActive(item)
            if (next.gridKey != active?.gridKey) selectItem(item)
            next.editAction?.let { route ->
                navigatingAway = true
                onRoute(route())
            }
        }
    }

    // Clears the highlight at once and removes the saved selection in the background, under the
    // same token rule.
    val clearSelection: () -> Unit = {
        applyActive(null) { request.onClearOverlaySelection(platformId) }
    }

    // The custom card offers delete only in platform scope and only while it has focus.
    val customFocused = !isGameScope && focusedKey == OverlayPickerGridItem.Custom.gridKey

    val requestDeleteCustom: () -> Unit = { showDeleteCustomConfirm = true }

    // Finds the library option whose grid key matches the focused card, or null when focus is
    // elsewhere.
    val focusedLibraryOption = libraryOptions.firstOrNull {
        OverlayPickerGridItem.Library(it).gridKey == focusedKey
    }

    // Usage counts load before the dialog flag is set, so the dialog opens with the counts already
    // there.
    val requestDeleteLibrary: (OverlayLibraryOption) -> Unit = { option ->
        coroutineScope.launch {
            libraryUsage = request.onLibraryOptionUsage(option)
            showDeleteLibraryConfirm = option
        }
    }

    val dropdownHostState = rememberGamepadDropdownHostState()
    var lastDropdownTrigger by remember { mutableStateOf<FocusRequester?>(null) }

    // Return focus to the control that opened the dropdown once it closes.
    LaunchedEffect(dropdownHostState.isVisible) {
        if (dropdownHostState.isVisible) {
            // The trigger is saved while the dropdown is open, so the closing branch still knows
            // where to return focus.
            lastDropdownTrigger = dropdownHostState.current?.triggerFocusRequester
        } else {
            val trigger = lastDropdownTrigger
            if (trigger != null) {
                // The short delay lets the dropdown leave composition before focus is requested.
                delay(50)
                trigger.safeRequestFocus()
            }
            lastDropdownTrigger = null
        }
    }

    // After the custom delete dialog closes, either way, focus goes back to the first card.
    LaunchedEffect(showDeleteCustomConfirm) {
        if (showDeleteCustomConfirm) {
            hadDeleteCustomConfirm = true
        } else if (hadDeleteCustomConfirm) {
            hadDeleteCustomConfirm = false
            delay(50)
            firstCardFocus.safeRequestFocus()
        }
    }

    // Does the same for the library delete dialog, keyed on the option being shown.
    LaunchedEffect(showDeleteLibraryConfirm) {
        if (showDeleteLibraryConfirm != null) {
            hadDeleteLibraryConfirm = true
        } else if (hadDeleteLibraryConfirm) {
            hadDeleteLibraryConfirm = false
            delay(50)
            firstCardFocus.safeRequestFocus()
        }
    }

    LaunchedEffect(copyMode) {
        if (copyMode) {
            hadCopyMode = true
            // Keyboard input mode is requested before focus moves, so the focused card is
            // highlighted for gamepad use.
            inputModeManager.requestInputMode(InputMode.Keyboard)
            delay(50)
            firstCardFocus.safeRequestFocus()
        } else if (hadCopyMode) {
            hadCopyMode = false
            inputModeManager.requestInputMode(InputMode.Keyboard)
            delay(50)
            // When leaving copy mode, focus goes to the new-overlay chip, or to the first card if
            // that request returns false.
            if (!newOverlayChipFocus.safeRequestFocus()) {
                firstCardFocus.safeRequestFocus()
            }
        }
    }

    // Loads every platform's overlays once per platform, the first time copy mode opens, and
    // stores them in allPlatformCopySources.
    LaunchedEffect(copyMode) {
        if (copyMode && allPlatformCopySources == null) {
            allPlatformCopySources = request.onLoadAllPlatformOverlays()
        }
    }

    LaunchedEffect(errorMessage) {
        if (errorMessage != null) {
            // Each new message restarts the four-second timer because the key changes. Setting the
            // same text again while it shows changes nothing, so its timer keeps running.
            delay(4000)
            errorMessage = null
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            // A fresh B press leaves copy mode instead of closing the panel.
            .onPreviewKeyEvent { keyEvent ->
                val isBackPress = keyEvent.type == KeyEventType.KeyDown &&
                    keyEvent.nativeKeyEvent.repeatCount == 0 &&
                    keyEvent.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_BUTTON_B
                // The key is consumed only in copy mode, so otherwise B goes on to the shell's
                // dismiss handling.
                if (copyMode && isBackPress) {
                    copyMode = false
                    true
                } else {
                    false
                }
            },
    ) {
        val animation = OverlayAnimation.SlideFromEdge(SlideEdge.Top)
        // The shell owns dismissal and takes firstCardFocus, which all the focus effects above aim
        // at.
        GamepadOverlayShell(
            onDismiss = onCancel,
            focusRequester = firstCardFocus,
            animation = animation,
            alignment = Alignment.TopCenter,
            modifier = Modifier
                .padding(
                    top = dimensionResource(R.dimen.search_overlay_top_padding),
                    bottom = dimensionResource(R.dimen.search_overlay_bottom_padding),
                )
                .fillMaxWidth(0.92f)
                .widthIn(max = dimensionResource(R.dimen.overlay_picker_panel_max_width))
                .fillMaxHeight()
                // While a dropdown is open the panel must not take focus.
                .then(
                    if (dropdownHostState.isVisible) {
                        Modifier.focusProperties { canFocus = false }
                    } else {
                        Modifier
                    },
                ),
            cornerRadius = dimensionResource(R.dimen.search_overlay_corner_radius),
            variant = OverlaySurfaceVariant.LargePanel,
        ) {
        }

        // The dialog closes before deleting. On success, the highlight is cleared only if the
        // custom card was active, then both callbacks run; on failure the delete-failed message
        // shows.
        if (showDeleteCustomConfirm) {
            ConfirmationDialogOverlay(
                ConfirmationDialogRequest(
                    title = stringResource(R.string.overlay_delete_custom_confirm_title),
                    message = stringResource(
                        R.string.overlay_delete_custom_confirm_message,
                        platformDisplayName,
                    ),
                    confirm = stringResource(R.string.overlay_delete_custom_confirm_action),
                    dismiss = stringResource(R.string.cancel),
                    destructive = true,
                    onConfirm = {
                        showDeleteCustomConfirm = false
                        coroutineScope.launch {
                            val deleted = request.onDeleteCustomOverlay(platformId)
                            if (deleted) {
                                if (active?.gridKey == OverlayPickerGridItem.Custom.gridKey) {
                                    active = null
                                }
                                onCustomDeleted()
                                onOverlaysChanged()
                            } else {
                                errorMessage = deleteFailed
                            }
                        }
                    },
                ),
            ) { showDeleteCustomConfirm = false }
        }

        showDeleteLibraryConfirm?.let { toDelete ->
            val (inSets, inPlatforms) = libraryUsage
            // Picks the message: usage of (2, 0) counts as in use and shows both counts, while (0,
            // 0) uses the plain message.
            val inUse = inSets > 0 || inPlatforms > 0
            ConfirmationDialogOverlay(
                ConfirmationDialogRequest(
                    title = stringResource(R.string.overlay_delete_library_confirm_title),
                    message = if (inUse) {
                        stringResource(
                            R.string.overlay_delete_library_confirm_message_in_use,
                            toDelete.displayName,
                            inSets,
                            inPlatforms,
                        )
                    } else {
                        stringResource(
                            R.string.overlay_delete_library_confirm_message,
                            toDelete.displayName,
                        )
                    },
                    confirm = stringResource(R.string.overlay_delete_custom_confirm_action),
                    dismiss = stringResource(R.string.cancel),
                    destructive = true,
                    onConfirm = {
                        showDeleteLibraryConfirm = null
                        coroutineScope.launch {
                            val deleted = request.onDeleteLibraryOption(toDelete)
                            if (deleted) {
                                if (active?.gridKey == OverlayPickerGridItem.Library(toDelete).gridKey) {
                                    active = null
                                }
                                // The deleted option is removed from the local list by equality,
                                // so its card leaves the grid without a reload.
                                libraryOptions = libraryOptions.filterNot { it == toDelete }
                                onOverlaysChanged()
                            } else {
                                errorMessage = deleteFailed
                            }
                        }
                    },
                ),
            ) { showDeleteLibraryConfirm = null }
        }

        // The dropdown is drawn last inside the Box, so it appears above the panel and any dialog.
        if (dropdownHostState.isVisible) {
            GamepadDropdownInTreeOverlay(dropdownHostState)
        }
    }
}
