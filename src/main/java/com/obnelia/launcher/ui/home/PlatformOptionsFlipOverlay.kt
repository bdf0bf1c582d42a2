/*
 * Renders a platform's options as a card that flips from its grid position into a focus-trapped
 * options panel, and draws the card's front face during the flip. The main composable holds a set
 * of pending-slot state values, and keyed LaunchedEffects react when they change. Each media
 * action (swap, choose from files or provider search, remove with confirmation, the scrape picker)
 * records its slot so focus can return to that slot's button after the modal closes. Dismissal
 * goes through requestDismiss, which starts the flip-out. CardFlipOverlay's onDismiss then resets
 * the flip state before the caller is told. The front face prefers frozen bitmaps held in the flip
 * state and otherwise loads Coil requests keyed to the grid's memory-cache entries.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import android.view.View
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.BackHandler
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlaySurface
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotSource
import com.obnelia.launcher.ui.home.platformoptions.MediaStackPresentation
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaScrapePicker
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.platformMediaFilePickerMimeTypes
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import com.obnelia.launcher.ui.image.handleUserImageOrVideoSelection
import com.obnelia.launcher.ui.overlay.CardFlipOverlay
import com.obnelia.launcher.ui.overlay.OverlayDefaults
import com.obnelia.launcher.ui.overlay.OverlaySizePolicy
import com.obnelia.launcher.ui.overlay.OverlayWindowPreset
import kotlinx.coroutines.delay

/**
 * Fraction of the card's width and height that the front-face foreground fills when no measured
 * box exists and no background is shown; 0.9f gives 90% of each side.
 */
private const val FRONT_FACE_FOREGROUND_FRACTION_BARE = 0.9f
/**
 * The same fallback fraction when a background is shown, so the logo leaves more of the backdrop
 * visible: 0.72f gives 72% of each side.
 */
private const val FRONT_FACE_FOREGROUND_FRACTION_OVER_BACKGROUND = 0.72f
/**
 * Milliseconds that every focus-restore effect below waits before requesting focus on a slot's
 * button.
 */
private const val PLATFORM_OPTIONS_REFOCUS_DELAY_MS = 50L

/**
 * Platform options shown as a card flip. Renders nothing while
 * [PlatformOptionsFlipState.platformOptionsState] is null.
 */
@Composable
internal fun PlatformOptionsFlipOverlay(
    flipState: PlatformOptionsFlipState,
    showBackground: Boolean,
    foreground: PlatformCardForeground,
    backgroundOverride: String?,
    useBackgroundOverride: Boolean,
    columns: Int,
    showOutline: Boolean,
    onSelectEmulator: (EmulatorOption) -> Unit,
    onSetDisplayPreference: (DisplayPreference) -> Unit,
    onUploadImage: (Uri, PlatformMediaType) -> Unit,
    onRemoveMedia: (PlatformMediaType) -> Unit,
    onSetMediaSource: (PlatformMediaType, MediaSlotSource) -> Unit,
    mediaPickerState: PlatformMediaPickerState,
    onOpenMediaScrape: (PlatformMediaType) -> Unit,
    onDismissMediaScrape: () -> Unit,
    onApplyScrapedMedia: (String) -> Unit,
    onDropdownVisibilityChanged: (Boolean) -> Unit = {},
    onDismiss: () -> Unit,
) {
    // Returning here also skips every remember below, so all pending state starts fresh each time
    // the options state goes from null back to non-null.
    val platformOptionsState = flipState.platformOptionsState ?: return
    val flip = flipState.flip

    // Without source bounds, both the front face and its outline are passed as null, so the
    // overlay has no front face to flip from.
    val hasSourceBounds = flip.sourceBounds != null
    val manager: SoundManager = LocalSoundManager.current
    val context = LocalContext.current
    val focusManager = LocalFocusManager.current
    val view = LocalView.current
    // Focus sentinel that holds focus while the card flips in.
    val requester = remember { FocusRequester() }

    // Focus targets for the three media slots; focusRequesterFor maps BACKGROUND to this one,
    // which is also the first button the opening effect tries to focus.
    val firstButtonRequester = remember { FocusRequester() }
    val logoRequester = remember { FocusRequester() }
    val iconRequester = remember { FocusRequester() }
    // Built by the dropdown's host state and read both for the chooser below and to block back
    // handling while the dropdown is visible.
    val dropdownHostState = rememberGamepadDropdownHostState()
    // Keyed on visibility, so the caller is told on first composition and again on every change.
    LaunchedEffect(dropdownHostState.isVisible) {
        onDropdownVisibilityChanged(dropdownHostState.isVisible)
    }

    // Resolved here because stringResource and dimensionResource are composable and can't be
    // called inside the effect that builds the chooser options.
    val chooserFromFilesLabel = stringResource(R.string.platform_options_choose_from_files)
    val chooserSearchLabel = stringResource(R.string.platform_options_search_providers)
    val chooserWidth = dimensionResource(R.dimen.view_mode_popup_width)
    val maxCardWidth = OverlaySizePolicy.spec(OverlayWindowPreset.Standard).maxWidth
    val popupShellCornerRadius = dimensionResource(R.dimen.settings_popup_shell_corner_radius)
    val platformCardCornerRadius = dimensionResource(R.dimen.platform_card_corner_radius)

    // Local guard that, together with flip.isClosing, makes requestDismiss act only once per
    // close.
    val isClosing = remember { mutableStateOf(false) }
    // Updated by onFocusChanged on the card content; the opening effect stops moving focus once
    // this is true.
    val contentHasFocus = remember { mutableStateOf(false) }
    // Slot the file picker was launched for; onChooseFromFiles sets it before launching because
    // the result callback reads it.
    val pendingUploadType = remember { mutableStateOf<PlatformMediaType?>(null) }
    // A non-null value shows the remove confirmation dialog for that slot.
    val pendingRemoveType = remember { mutableStateOf<PlatformMediaType?>(null) }
    // Setting a slot here opens the chooser dropdown through the effect keyed on it, and
    // onDismissed sets it back to null.
    val pendingChooserFor = remember { mutableStateOf<PlatformMediaType?>(null) }
    // Slot to refocus when the chooser closes with no option picked; each option clears it,
    // because the file picker and the scrape picker restore focus through their own state.
    val pendingChooserReturn = remember { mutableStateOf<PlatformMediaType?>(null) }
    // Set by the file picker callback, even on cancel, so focus returns to the slot after the
    // system picker closes.
    val pendingFilePickReturn = remember { mutableStateOf<PlatformMediaType?>(null) }
    // Layout of the choose hint, filled in by the back content and used to anchor the chooser
    // dropdown.
    val chooseHintCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Slot the scrape picker was editing, captured when it opens and used to refocus when it
    // closes.
    val pendingDismissRestoreTo = remember { mutableStateOf<PlatformMediaType?>(null) }
    // Slot whose remove confirmation is open; it survives the dialog clearing pendingRemoveType so
    // focus can return afterwards.
    val pendingRemoveReturn = remember { mutableStateOf<PlatformMediaType?>(null) }

    // Park focus on the sentinel, let the flip settle for a few frames, then move into the card.
    LaunchedEffect(Unit) {
        // The order matters: take view focus, park on the sentinel, wait out the flip's first
        // frames, then try the first button.
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        // requestFocusFromTouch lets the host view take focus even in touch mode, so the Compose
        // focus requests below can land.
        view.requestFocusFromTouch()
        requester.safeRequestFocus()
        // Three empty frame waits give the flip and the back content time to compose before the
        // first button is asked for focus.
        repeat(3) { withFrameNanos { } }
        // safeRequestFocus returns whether the request went through; on success, one more frame
        // lets contentHasFocus update before the loop checks it.
        if (firstButtonRequester.safeRequestFocus()) {
            withFrameNanos { }
        }
        // Fallback: move focus down once per frame until the card content reports focus, giving up
        // after 20 moves; if focus arrives after two moves, guard ends at 2.
        var guard = 0
        while (!contentHasFocus.value && guard < 20) {
            focusManager.moveFocus(FocusDirection.Down)
            withFrameNanos { }
            guard++
        }
    }

    // Only starts the close: the sound, haptic and startClosing run once, and the caller's
    // onDismiss runs later from CardFlipOverlay's onDismiss.
    val requestDismiss: () -> Unit = {
        if (!isClosing.value && !flip.isClosing) {
            manager.playBackSound()
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            isClosing.value = true
            flipState.startClosing()
        }
    }

    // OpenDocument takes the MIME types array passed to launch and returns null when the user
    // cancels.
    val filePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri: Uri? ->
        val targetType = pendingUploadType.value
        // An upload needs both a picked URI and the slot recorded before launch.
        if (uri != null && targetType != null) {
            val upload = { onUploadImage(uri, targetType) }
            // A background pick goes through handleUserImageOrVideoSelection, and the upload runs
            // only from that helper's callback; logo and icon upload straight away.
            if (targetType == PlatformMediaType.BACKGROUND) {
                handleUserImageOrVideoSelection(context, uri) {
                    upload()
                }
            } else {
                upload()
            }
        }
        // The slot is copied into the refocus state before pendingUploadType is cleared; when
        // targetType is null, the refocus effect returns without doing anything.
        pendingFilePickReturn.value = targetType
        pendingUploadType.value = null
    }

    // Reads the slot from the current options state, so a derive after an update sees the new
    // source.
    fun slotFor(type: PlatformMediaType): MediaSlotInfo = when (type) {
        PlatformMediaType.BACKGROUND -> platformOptionsState.backgroundSlot
        PlatformMediaType.LOGO -> platformOptionsState.logoSlot
        PlatformMediaType.ICON -> platformOptionsState.iconSlot
    }

    // Maps each slot type to the focus target of its button, for refocusing and for the dropdown's
    // trigger.
    fun focusRequesterFor(type: PlatformMediaType): FocusRequester = when (type) {
        PlatformMediaType.BACKGROUND -> firstButtonRequester
        PlatformMediaType.LOGO -> logoRequester
        PlatformMediaType.ICON -> iconRequester
    }

    // Toggles the slot's foreground source when derive allows a swap: a THEME foreground becomes
    // MINE, and any other source becomes THEME. Nothing happens when canSwap is false.
    val onSwap: (PlatformMediaType) -> Unit = { type ->
        val derived = MediaStackPresentation.derive(slotFor(type))
        if (derived.canSwap) {
            manager.playSelectionSound()
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            val target = if (derived.foregroundSource == MediaSlotSource.THEME) {
                MediaSlotSource.MINE
            } else {
                MediaSlotSource.THEME
            }
            onSetMediaSource(type, target)
        }
    }

    // The slot is stored first because the picker result arrives in the callback above, after this
    // lambda has returned.
    val onChooseFromFiles: (PlatformMediaType) -> Unit = { type ->
        pendingUploadType.value = type
        filePicker.launch(platformMediaFilePickerMimeTypes(type).toTypedArray())
    }

    // Opens the files / providers chooser for the slot and remembers where to return focus.
    val onChoose: (PlatformMediaType) -> Unit = { type ->
        pendingChooserFor.value = type
        pendingChooserReturn.value = type
    }

    // Opens the confirmation only when derive says removal needs one; otherwise this handler does
    // nothing. The return slot is set so focus can come back after the dialog.
    val onRemove: (PlatformMediaType) -> Unit = { type ->
        val derived = MediaStackPresentation.derive(slotFor(type))
        if (derived.removeNeedsConfirm) {
            pendingRemoveReturn.value = type
            pendingRemoveType.value = type
        }
    }

    // Derived on each composition so the back handlers and the refocus effect react when the
    // dialog opens or closes.
    val confirmShown = pendingRemoveType.value != null

    // Runs when a chooser slot is set and shows a two-option dropdown anchored to the choose hint.
    // It returns the trigger focus to that slot's button.
    LaunchedEffect(pendingChooserFor.value) {
        // A null value means the chooser just closed; the effect below handles that case.
        val type = pendingChooserFor.value ?: return@LaunchedEffect
        // The anchor provider returns null when the hint has no coordinates or is detached, rather
        // than reading stale bounds.
        dropdownHostState.show(
            GamepadDropdownConfig(
                options = listOf(
                    GamepadDropdownOption("files", chooserFromFilesLabel, false) {
                        // Clearing the return slot stops the close-refocus effect from pulling
                        // focus away while the file picker opens.
                        pendingChooserReturn.value = null
                        onChooseFromFiles(type)
                    },
                    GamepadDropdownOption("providers", chooserSearchLabel, false) {
                        // Same as for files: the scrape picker restores focus through
                        // pendingDismissRestoreTo instead.
                        pendingChooserReturn.value = null
                        onOpenMediaScrape(type)
                    },
                ),
                width = chooserWidth,
                triggerFocusRequester = focusRequesterFor(type),
                anchorBoundsProvider = {
                    chooseHintCoordinates.value?.takeIf { it.isAttached }?.boundsInWindow()
                },
                onDismissed = {
                    pendingChooserFor.value = null
                },
            ),
        )
    }

    // Restores focus after the chooser closes with no option picked. On first composition
    // pendingChooserFor is already null, but the return slot is also null, so the effect exits
    // after the delay.
    LaunchedEffect(pendingChooserFor.value) {
        // While the chooser is open there is nothing to restore.
        if (pendingChooserFor.value != null) return@LaunchedEffect
        // The return slot is read after the delay, so an option that clears it in the meantime
        // still prevents the refocus.
        delay(PLATFORM_OPTIONS_REFOCUS_DELAY_MS)
        val type = pendingChooserReturn.value ?: return@LaunchedEffect
        focusRequesterFor(type).safeRequestFocus()
        pendingChooserReturn.value = null
    }

    // Runs after the file picker result, whether or not a file was picked, and refocuses that
    // slot's button once.
    LaunchedEffect(pendingFilePickReturn.value) {
        val type = pendingFilePickReturn.value ?: return@LaunchedEffect
        delay(PLATFORM_OPTIONS_REFOCUS_DELAY_MS)
        focusRequesterFor(type).safeRequestFocus()
        pendingFilePickReturn.value = null
    }

    // Keyed on the dialog being shown; when it turns false after a remove prompt, focus goes back
    // to the slot's button. On first composition no slot is pending, so nothing happens.
    LaunchedEffect(confirmShown) {
        if (!confirmShown) {
            val type = pendingRemoveReturn.value
            if (type != null) {
                delay(PLATFORM_OPTIONS_REFOCUS_DELAY_MS)
                focusRequesterFor(type).safeRequestFocus()
                pendingRemoveReturn.value = null
            }
        }
    }

    // Comes from the caller's picker state; the picker is rendered only while this is true.
    val pickerOpen = mediaPickerState.isOpen

    // On open this records the edited slot, and on close it refocuses that slot's button, clearing
    // the record afterwards.
    LaunchedEffect(pickerOpen) {
        if (pickerOpen) {
            pendingDismissRestoreTo.value = mediaPickerState.editedSlot
        } else {
            val type = pendingDismissRestoreTo.value
            if (type != null) {
                delay(PLATFORM_OPTIONS_REFOCUS_DELAY_MS)
                focusRequesterFor(type).safeRequestFocus()
                pendingDismissRestoreTo.value = null
            }
        }
    }

    // Any of these inner modals owns Back, so both back handlers below stand down while one is
    // shown.
    val innerModalOpen = dropdownHostState.isVisible ||
        confirmShown ||
        pickerOpen

    // System back dismisses the overlay unless an inner modal is open.
    BackHandler(
        enabled = flipState.isActive && !flip.isClosing && !innerModalOpen,
    ) {
        // Guarded inside requestDismiss, so a second Back during the flip-out does nothing.
        requestDismiss()
    }

    // Hardware Back / gamepad B dismiss the overlay unless the dropdown, remove confirm
    // or media picker is showing.
    val handleBackKey: (KeyEvent) -> Boolean = { nativeEvent ->
        if (!dropdownHostState.isVisible && !confirmShown && !pickerOpen) {
            // Only Back and gamepad B are consumed; every other key returns false and reaches the
            // focused control.
            when (nativeEvent.keyCode) {
                KeyEvent.KEYCODE_BACK,
                KeyEvent.KEYCODE_BUTTON_B -> {
                    requestDismiss()
                    true
                }
                else -> false
            }
        } else {
            // While an inner modal is open the key passes through so that modal can handle its own
            // Back.
            false
        }
    }

    // Built only when the card has source bounds and outlines are enabled; otherwise the overlay
    // gets no front-face outline.
    val frontFaceOutline: (@Composable BoxScope.(Dp) -> Unit)? =
        if (hasSourceBounds && showOutline) {
            { cornerRadius ->
                PlatformFrontFaceOutline(showBackground, flipState.frozenOutline, cornerRadius)
            }
        } else {
            null
        }

    // The front face repeats the grid card using the flip state's frozen outline and bitmaps, so
    // the flip starts from what the grid showed.
    val frontFace: (@Composable (Dp) -> Unit)? =
        if (hasSourceBounds) {
            { cornerRadius ->
                PlatformOptionsFrontFaceCard(
                    state = flipState,
                    details = platformOptionsState.platform,
                    showBackground = showBackground,
                    outline = flipState.frozenOutline,
                    foreground = foreground,
                    backgroundOverride = backgroundOverride,
                    useBackgroundOverride = useBackgroundOverride,
                    columns = columns,
                    cornerRadius = cornerRadius,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        } else {
            null
        }

    // The overlay's onDismiss runs after the flip-out and resets the flip state before the
    // caller's onDismiss runs.
    CardFlipOverlay(
        state = flip,
        sourceCornerRadius = popupShellCornerRadius,
        targetCornerRadius = platformCardCornerRadius,
        onDismiss = {
            flipState.reset()
            onDismiss()
        },
        modifier =
            Modifier
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) {
                        // Key-up events pass through, so only a key-down can dismiss.
                        false
                    } else {
                        // Both the outer and the content modifier run this check; a consumed event
                        // stops at the first one, and requestDismiss ignores repeats anyway.
                        handleBackKey(event.nativeKeyEvent)
                    }
                }
                // Keep focus trapped inside the overlay.
                .focusProperties { exit = { FocusRequester.Cancel } }
                .focusGroup()
                .focusable()
                // Scrim: tap backdrop to dismiss (B-back alternative).
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { requestDismiss() },
        contentModifier =
            Modifier
                .widthIn(max = maxCardWidth)
                .onFocusChanged { contentHasFocus.value = it.hasFocus }
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) {
                        // Same key-down filter as on the outer modifier.
                        false
                    } else {
                        // Consumes Back or B on the card content itself before its children see
                        // it.
                        handleBackKey(event.nativeKeyEvent)
                    }
                }
                .focusGroup()
                // Consume card taps: clicking the popup itself must not dismiss via the scrim
                // behind it.
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                ) { },
        frontFace = frontFace,
        frontFaceOverlay = frontFaceOutline,
        content = {
            Box(
                Modifier
                    .focusRequester(requester)
                    .focusable(),
            )
            GamepadDropdownInTreeOverlay(dropdownHostState)
            val removeType = pendingRemoveType.value
            if (removeType != null) {
                // Confirm and cancel both clear pendingRemoveType, which hides the dialog and
                // triggers the refocus effect keyed on confirmShown.
                PlatformMediaRemoveConfirmDialog(
                    slot = slotFor(removeType),
                    type = removeType,
                    platformName = platformOptionsState.platform.platform.displayName,
                    onConfirm = {
                        manager.playSelectionSound()
                        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                        onRemoveMedia(removeType)
                        pendingRemoveType.value = null
                    },
                    onDismiss = {
                        manager.playBackSound()
                        pendingRemoveType.value = null
                    },
                )
            }
            if (pickerOpen) {
                // Shown only while the picker state is open; its dismiss goes to the caller, and
                // focus returns through the effect keyed on pickerOpen.
                PlatformMediaScrapePicker(
                    state = mediaPickerState,
                    onApply = onApplyScrapedMedia,
                    onDismiss = onDismissMediaScrape,
                )
            }
        },
    ) { cornerRadius ->
        val shape = RoundedCornerShape(cornerRadius)
        // A frozen background bitmap takes priority over loading the URI, so the back face matches
        // the front face.
        val frozenBackgroundBitmap = flipState.frozenBackgroundBitmap
        // A blank URI counts as having no background.
        val backgroundUri = platformOptionsState.backgroundUri.takeIf { !it.isNullOrBlank() }
        // With neither a bitmap nor a URI, backdropImage is null and the back content draws no
        // backdrop image.
        val hasBackdrop = frozenBackgroundBitmap != null || backgroundUri != null
        val backdropImage: (@Composable BoxScope.() -> Unit)? =
            if (hasBackdrop) {
                {
                    // Both branches crop the image to fill the back face behind its content.
                    if (frozenBackgroundBitmap != null) {
                        Image(
                            bitmap = frozenBackgroundBitmap.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.matchParentSize(),
                            contentScale = ContentScale.Crop,
                        )
                    } else {
                        // Coil loads the background URI straight away, with no custom request or
                        // cache key.
                        AsyncImage(
                            model = backgroundUri,
                            contentDescription = null,
                            modifier = Modifier.matchParentSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
            } else {
                null
            }
        // The surface is clipped to the same animated corner shape as the back face.
        LauncherOverlaySurface(
            shape = shape,
            tonalElevation = OverlayDefaults.TONAL_ELEVATION,
        ) {
            // The call builds a composable that is invoked at once with this scope as receiver.
            // The shared focus requesters, the slot handlers and the hint coordinates link it to
            // the state above.
            PlatformOptionsFlipOverlayBackContent(
                backFaceShape = shape,
                hasBackdropImage = hasBackdrop,
                backdropImage = backdropImage,
                platformOptionsState = platformOptionsState,
                flipState = flipState,
                firstButtonFocusRequester = firstButtonRequester,
                logoFocusRequester = logoRequester,
                iconFocusRequester = iconRequester,
                onSelectEmulator = onSelectEmulator,
                onSetDisplayPreference = onSetDisplayPreference,
                handleSwap = onSwap,
                handleChoose = onChoose,
                handleRemove = onRemove,
                dropdownHostState = dropdownHostState,
                onDropdownVisibilityChanged = onDropdownVisibilityChanged,
                requestDismiss = requestDismiss,
                chooseHintCoords = chooseHintCoordinates,
            )(this)
        }
    }
}

/**
 * Draws the front-face outline in one of three modes: none draws nothing, a silhouette delegates
 * to the silhouette ring, and a card rectangle draws a 2 dp ring around the card.
 */
@Composable
private fun BoxScope.PlatformFrontFaceOutline(
    showBackground: Boolean,
    outline: PlatformCardOutline?,
    cornerRadius: Dp,
) {
    // The cache keeps paint, matrix, rectangle and gradient objects across draws, so drawBehind
    // doesn't allocate them on each frame.
    val drawCache = rememberOutlineDrawCache()
    // Colours become ARGB ints because the rings are drawn with native paint and shaders.
    val primaryArgb = MaterialTheme.colorScheme.primary.toArgb()
    val whiteArgb = Color.White.toArgb()
    when (val mode = resolveFrontFaceOutlineMode(outline)) {
        // Returning early skips the rectangle Box below; only CardRect reaches it.
        PlatformFrontFaceOutlineMode.None -> return
        is PlatformFrontFaceOutlineMode.Silhouette -> {
            PlatformFrontFaceSilhouetteOutline(mode.outline, primaryArgb, whiteArgb, drawCache)
            return
        }
        PlatformFrontFaceOutlineMode.CardRect -> Unit
    }
    Box(
        Modifier
            .matchParentSize()
            .drawBehind {
                // Without a background the shared faded rounded-rect helper draws the ring, with
                // stroke and corner radius converted to pixels.
                if (!showBackground) {
                    drawFadedRoundRectOutline(
                        0f,
                        1f,
                        primaryArgb,
                        whiteArgb,
                        2.dp.toPx(),
                        cornerRadius.toPx(),
                        drawCache,
                    )
                } else {
                    // Sweep-gradient ring drawn straight on the native canvas.
                    val strokeWidth = 2.dp.toPx()
                    // A stroke is centred on its path, so the rectangle is inset by half the
                    // stroke to keep the whole ring inside the bounds. At 2 px per dp, the 4 px
                    // stroke gives a 2 px inset on every side.
                    val halfStroke = strokeWidth / 2f
                    // The cached sweep gradient is centred on the card's middle.
                    val gradient =
                        drawCache.getGradient(size.width / 2f, size.height / 2f, primaryArgb, whiteArgb)
                    // The matrix is reset to identity before it is applied, so no transform from
                    // an earlier draw carries over onto the cached gradient.
                    drawCache.matrix.reset()
                    gradient.setLocalMatrix(drawCache.matrix)
                    val cornerPx = cornerRadius.toPx()
                    val canvas = drawContext.canvas.nativeCanvas
                    val strokePaint = drawCache.strokePaint
                    strokePaint.shader = gradient
                    strokePaint.strokeWidth = strokeWidth
                    // The cached paint's shader, width and alpha are all set on each draw, so none
                    // of them depend on what an earlier draw left behind.
                    strokePaint.alpha = 255
                    drawCache.strokeRect.set(
                        halfStroke,
                        halfStroke,
                        size.width - halfStroke,
                        size.height - halfStroke,
                    )
                    // Reducing the radius by the same half stroke keeps the ring's outer edge on
                    // the card's corner curve; for a 16 px corner and a 2 px half stroke, the
                    // radius is 14 px.
                    val radius = cornerPx - halfStroke
                    canvas.drawRoundRect(drawCache.strokeRect, radius, radius, strokePaint)
                }
            },
    )
}

/**
 * Draws a ring shaped like the foreground silhouette, centred and sized by the silhouette's
 * fractions of the card.
 */
@Composable
private fun BoxScope.PlatformFrontFaceSilhouetteOutline(
    silhouette: PlatformCardOutline.Silhouette,
    primaryArgb: Int,
    secondaryArgb: Int,
    drawCache: OutlineDrawCache,
) {
    Box(
        Modifier
            .align(Alignment.Center)
            .fillMaxWidth(silhouette.widthFraction)
            .fillMaxHeight(silhouette.heightFraction)
            .drawBehind {
                // With uniformHighlight both gradient ends use the primary colour, giving a
                // single-colour ring.
                drawRenderedOverlayRingWithGradient(
                    silhouette.ringData,
                    0f,
                    1f,
                    primaryArgb,
                    if (silhouette.uniformHighlight) primaryArgb else secondaryArgb,
                    silhouette.borderWidthPx,
                    0f,
                    0f,
                    drawCache,
                )
            },
    )
}

/**
 * Size of the front-face logo/icon: the measured foreground box when known, otherwise a
 * fixed fraction of the card.
 */
private fun frontFaceForegroundPlacement(
    cardOutline: PlatformCardOutline?,
    measuredBox: PlatformFrontFaceForegroundBox?,
    showBackground: Boolean,
): Modifier {
    // A null result means no usable box came from the outline or the measurement, so the fixed
    // fractions apply.
    val box = resolveFrontFaceForegroundBox(cardOutline, measuredBox)
    return if (box == null) {
        val inset =
            if (showBackground) {
                FRONT_FACE_FOREGROUND_FRACTION_OVER_BACKGROUND
            } else {
                FRONT_FACE_FOREGROUND_FRACTION_BARE
            }
        // fillMaxSize with one fraction scales width and height alike; with a background this
        // gives 72% of each side.
        Modifier.fillMaxSize(inset)
    } else {
        // A measured box can set different width and height fractions.
        Modifier
            .fillMaxWidth(box.widthFraction)
            .fillMaxHeight(box.heightFraction)
    }
}

/** Coil request for front-face media, keyed so it reuses the memory-cached card image. */
@Composable
private fun rememberFrontFaceMediaRequest(
    uri: String?,
    cacheKeyPrefix: String,
    decodeSize: coil.size.Size,
    decodeScale: Int? = null,
): ImageRequest? {
    // A null URI gives a null request, which the callers treat as having no image.
    val context = LocalContext.current
    // The request is rebuilt only when one of these keys changes, so recompositions during the
    // flip reuse the same request.
    return remember(context, uri, cacheKeyPrefix, decodeSize, decodeScale) {
        uri?.let {
            // The same key is used for the memory cache and the placeholder, so an image already
            // cached for the grid shows at once, and turning off crossfade stops it from fading in
            // again.
            val cacheKey = platformImageMemoryCacheKey(cacheKeyPrefix, it, decodeScale)
            ImageRequest
                .Builder(context)
                .data(it)
                .size(decodeSize)
                .memoryCacheKey(cacheKey)
                .placeholderMemoryCacheKey(cacheKey)
                .crossfade(false)
                .build()
        }
    }
}

/**
 * Draws the card front: a fill colour, optionally a cropped background, and then a logo, icon or
 * title foreground. Frozen bitmaps from the flip state are used before any new load.
 */
@Composable
internal fun PlatformOptionsFrontFaceCard(
    state: PlatformOptionsFlipState,
    details: PlatformWithDetails,
    showBackground: Boolean,
    outline: PlatformCardOutline?,
    foreground: PlatformCardForeground,
    backgroundOverride: String?,
    useBackgroundOverride: Boolean,
    columns: Int,
    cornerRadius: Dp,
    modifier: Modifier = Modifier,
) {
    val title = details.platform.displayName

    // The override wins when its flag is on and it is non-null; otherwise the platform's own
    // background is used, falling back to the override. A blank result becomes null. For example,
    // with the flag off, no platform background and override "x", the result is "x".
    val bgUri =
        if (useBackgroundOverride && backgroundOverride != null) {
            backgroundOverride
        } else {
            details.platform.backgroundImageUri ?: backgroundOverride
        }.takeIf { !it.isNullOrBlank() }

    // Blank logo and icon URIs count as missing, which sends those modes to the title fallback.
    val logoUri = details.platform.logoUri.takeIf { !it.isNullOrBlank() }
    val iconUri = details.platform.iconUri.takeIf { !it.isNullOrBlank() }

    // Logo and Icon pick their image; Title and Hide draw no image.
    val foregroundImageUri: String? =
        when (foreground) {
            // Only the Logo and Icon modes can produce a foreground image.
            PlatformCardForeground.Logo -> logoUri
            PlatformCardForeground.Icon -> iconUri
            PlatformCardForeground.Hide -> null
            PlatformCardForeground.Title -> null
        }

    // The fill colour spans the whole card only when there is no background, no foreground
    // image and the foreground isn't hidden.
    val placeholderFillsCard = !showBackground && foregroundImageUri == null &&
        foreground != PlatformCardForeground.Hide
    // With no background shown and an image present, the card is transparent and shows only the
    // image.
    val showLogoOnly = !showBackground && foregroundImageUri != null

    val fallbackColor =
        remember(details.platform.colorHex) {
            // A missing or unparsable colour string falls back to a fixed dark grey instead of
            // failing.
            runCatching { Color(android.graphics.Color.parseColor(details.platform.colorHex)) }
                .getOrElse { Color(0xFF2A2A2A) }
        }

    val backgroundCacheUri = bgUri

    val backgroundColor =
        when {
            // Checked in order: a card with no image uses the fill colour, and a card showing only
            // a logo or a background is transparent. Only a card with a background enabled but no
            // URI falls through to the fill colour.
            placeholderFillsCard -> fallbackColor
            showLogoOnly -> Color.Transparent
            backgroundCacheUri != null -> Color.Transparent
            else -> fallbackColor
        }

    // These bitmaps are held by the flip state; when present they replace loading, so the face
    // shows exactly what was frozen.
    val frozenBg = state.frozenBackgroundBitmap
    val frozenFg = state.frozenForegroundBitmap

    // Uses the frozen foreground box if there is one, otherwise the fixed fractions.
    val frontFaceForegroundModifier =
        frontFaceForegroundPlacement(outline, state.frozenForegroundBox, showBackground)

    // The "bg" prefix and the column count used as decodeScale go into the cache key, so each grid
    // density gets its own cached background decode.
    val bgRequest =
        rememberFrontFaceMediaRequest(
            backgroundCacheUri,
            "bg",
            PlatformImageDecode.backgroundForColumns(columns),
            decodeScale = columns,
        )

    val fgCacheUri = foregroundImageUri
    // Title and Hide fall into the logo prefix and size, but their foreground URI is null, so no
    // request is built for them.
    val fgPrefix = if (foreground == PlatformCardForeground.Icon) "icon" else "logo"
    val fgSize =
        if (foreground == PlatformCardForeground.Icon) {
            PlatformImageDecode.icon
        } else {
            PlatformImageDecode.logo
        }
    val fgRequest =
        rememberFrontFaceMediaRequest(fgCacheUri, fgPrefix, fgSize, decodeScale = null)

    // Kept per colour and used as both placeholder and error image, so a failed background load
    // still shows the fill colour.
    val colorFallbackPainter = remember(fallbackColor) { ColorPainter(fallbackColor) }

    Box(
        modifier =
            modifier
                .clip(RoundedCornerShape(cornerRadius))
                .background(backgroundColor),
        contentAlignment = Alignment.TopStart,
    ) {
        // Without a request the card keeps its fill colour.
        if (!placeholderFillsCard && !showLogoOnly && bgRequest != null) {
            // The background is drawn only when the card isn't in fill-only or logo-only mode and
            // a request exists.
            if (frozenBg != null) {
                Image(
                    bitmap = frozenBg.asImageBitmap(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    alignment = Alignment.Center,
                    contentScale = ContentScale.Crop,
                )
            } else {
                // AnimatedAsyncImage gets the cache-keyed request built above, unlike the back
                // face, which loads the plain URI.
                AnimatedAsyncImage(
                    model = bgRequest,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.fillMaxSize(),
                    placeholder = colorFallbackPainter,
                    error = colorFallbackPainter,
                )
            }
        }
        // Hide draws nothing over the background, Title always draws text, and Logo or Icon draw
        // their image or fall back to text.
        when (foreground) {
            PlatformCardForeground.Hide -> Unit
            PlatformCardForeground.Title -> {
                // Uses the same title renderer as the grid cards, given the platform id, display
                // name, internal name and column count.
                PlatformGridCardTitleText(
                    details.platform.id,
                    title,
                    details.platform.internalName,
                    columns,
                    foreground != PlatformCardForeground.Icon,
                )
            }

            // With no foreground URI these modes fall back to the title text, as the comment below
            // notes.
            PlatformCardForeground.Logo, PlatformCardForeground.Icon -> {
                if (fgCacheUri != null) {
                    // The frozen foreground bitmap is preferred over the request, so the image
                    // doesn't reload during the flip.
                    if (frozenFg != null) {
                        // Centred and sized by the placement modifier, and fitted so the whole
                        // logo or icon stays visible.
                        Image(
                            bitmap = frozenFg.asImageBitmap(),
                            contentDescription = title,
                            modifier = Modifier.align(Alignment.Center).then(frontFaceForegroundModifier),
                            contentScale = ContentScale.Fit,
                        )
                    } else {
                        // The Coil load uses the same centring and placement as the frozen bitmap,
                        // so the size doesn't jump between the two.
                        AsyncImage(
                            model = fgRequest,
                            contentDescription = title,
                            contentScale = ContentScale.Fit,
                            modifier =
                                Modifier
                                    .align(Alignment.Center)
                                    .then(frontFaceForegroundModifier),
                        )
                    }
                } else {
                    // Fall back to the title when there is no image.
                    PlatformGridCardTitleText(
                        details.platform.id,
                        title,
                        details.platform.internalName,
                        columns,
                        foreground != PlatformCardForeground.Icon,
                    )
                }
            }
        }
    }
}
