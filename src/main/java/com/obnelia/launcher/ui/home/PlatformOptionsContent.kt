/*
 * Renders the platform options card: a title, an emulator selector, an optional display-preference
 * row, three media stacks (background, logo, icon) and an optional hint footer. The public
 * composable measures its content with SubcomposeLayout first, then fits an optional backdrop
 * bitmap behind it at exactly the measured size. The internal overload pins the standard overlay
 * window size and passes remembered focus requesters and a nullable slot selection to another
 * overload. Each media stack lays a faded rear card under a crossfading foreground card and turns
 * taps and key-down events into swap, choose or remove callbacks. It also reports focus, so the
 * selected slot drives the footer hints, while pure helpers map types and sources to
 * presentations, image models and chip labels.
 */
package com.obnelia.launcher.ui.home

import android.graphics.Bitmap
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.components.floatResource
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.designsystem.style.LocalLauncherUiStyle
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotSource
import com.obnelia.launcher.ui.home.platformoptions.MediaStackPresentation
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaSlotSelection
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.SlotKeyAction
import com.obnelia.launcher.ui.home.platformoptions.SlotSelectionSignal
import com.obnelia.launcher.ui.home.platformoptions.slotKeyAction
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.overlay.OverlaySizePolicy
import com.obnelia.launcher.ui.overlay.OverlayWindowPreset
import com.obnelia.launcher.ui.overlay.rememberOverlayWindowSize

// dp の比較（残り幅と高さの制約との min、負値を 0 へ丸める）を 1 箇所に集約する。
fun platformOptionsCardSize(
    availableWidth: Dp,
    availableHeight: Dp,
    cardMaxSize: Dp,
    columnSpacing: Dp,
    titleHeight: Dp,
    titleSpacing: Dp,
): Dp {
    // Two column gaps separate the three stacks, so the rest is split evenly; with 400dp available
    // and 8dp spacing this gives (400 - 16) / 3 = 128dp per card.
    val widthBound = (availableWidth - columnSpacing * 2) / MEDIA_STACK_COLUMNS
    // The card shares the height with the title and its spacing; with 200dp available, a 20dp
    // title and 8dp spacing the bound is 172dp.
    val heightBound = availableHeight - titleHeight - titleSpacing
    // The smallest of the cap and both bounds wins: with a 160dp cap and the bounds above the
    // result is 128dp. When the title alone is taller than the space, the negative result is
    // clamped to zero.
    return minOf(cardMaxSize, widthBound, heightBound).coerceAtLeast(0.dp)
}

/**
 * Lays out the options content and sizes the optional backdrop to it. Several parameters are
 * accepted but not read in this body, so setting them changes nothing here.
 */
@Suppress("LongMethod", "LongParameterList", "CyclomaticComplexMethod")
@Composable
fun PlatformOptionsContent(
    platformName: String,
    backdropContentDescription: String?,
    backgroundBitmap: Bitmap? = null,
    availableEmulators: List<EmulatorOption>,
    subtitle: String?,
    preference: DisplayPreference?,
    hideBackdrop: Boolean,
    showHints: Boolean,
    firstButtonFocusRequester: FocusRequester,
    logoFocusRequester: FocusRequester,
    iconFocusRequester: FocusRequester,
    backgroundSlot: MediaSlotInfo,
    logoSlot: MediaSlotInfo,
    iconSlot: MediaSlotInfo,
    onSelectEmulator: (EmulatorOption) -> Unit,
    onSetDisplayPreference: (DisplayPreference) -> Unit,
    onSwap: (PlatformMediaType) -> Unit,
    onChoose: (PlatformMediaType) -> Unit,
    onRemove: (PlatformMediaType) -> Unit,
    onLayout: (LayoutCoordinates) -> Unit = {},
    state: GamepadDropdownHostState? = null,
    onFocusChange: (Boolean) -> Unit = {},
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: Dp = dimensionResource(id = R.dimen.settings_popup_shell_content_padding),
) {
    // Remembered so that the same requester object survives recomposition; it is attached to the
    // content column below.
    val containerRequester = remember { FocusRequester() }
    // Handed to DisplayRow, which owns where this requester ends up.
    val contentRequester = remember { FocusRequester() }
    val titleBottomSpacing =
        dimensionResource(id = R.dimen.platform_options_popup_title_bottom_spacing)
    val buttonSpacing = dimensionResource(id = R.dimen.platform_options_popup_button_spacing)
    val dropdownLift = dimensionResource(id = R.dimen.platform_options_dropdown_vertical_lift)
    // Read once per composition; the retro style skips the backdrop subcomposition entirely.
    val isRetro = LocalLauncherUiStyle.current.isRetro
    val footerHintSpacing = dimensionResource(id = R.dimen.theme_footer_hint_spacing)
    val footerGap = dimensionResource(id = R.dimen.overlay_footer_vertical_gap)
    val backgroundCardMaxSize = dimensionResource(id = R.dimen.platform_options_card_max_size)
    // The outer Box is fixed to this standard overlay window size, so the SubcomposeLayout inside
    // gets constraints no larger than the window.
    val window = rememberOverlayWindowSize(OverlaySizePolicy.spec(OverlayWindowPreset.Standard))
    // Starts on the background slot and only changes when a stack gains focus or is tapped; it
    // picks the footer's hint mode and action row.
    val selectedMediaType = remember { mutableStateOf(PlatformMediaType.BACKGROUND) }
    // Presentations are derived again from the slots on each recomposition, so a changed slot is
    // shown without extra state.
    val backgroundPresentation = MediaStackPresentation.derive(backgroundSlot)
    val logoPresentation = MediaStackPresentation.derive(logoSlot)
    val iconPresentation = MediaStackPresentation.derive(iconSlot)

    Box(modifier = modifier.width(window.width).height(window.height)) {
        // Subcomposition lets the content be measured before the backdrop is composed, so the
        // backdrop can take the content's exact size instead of forcing its own.
        SubcomposeLayout(
            modifier = Modifier.fillMaxSize(),
        ) { constraints ->
            val contentPlaceables = subcompose("content") {
                // Reports its layout coordinates through onLayout each time it is positioned.
                Column(
                    modifier =
                    Modifier
                        .onGloballyPositioned(onLayout)
                        .focusRequester(containerRequester)
                        .padding(contentPadding),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = platformName,
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The subtitle line is left out entirely when null rather than drawn as empty
                    // text.
                    if (subtitle != null) {
                        Text(
                            text = subtitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Spacer(modifier = Modifier.height(titleBottomSpacing))
                    Text(
                        text = stringResource(id = R.string.platform_options_emulators_header),
                        color = MaterialTheme.colorScheme.primary,
                        modifier = Modifier.padding(bottom = titleBottomSpacing),
                        style = MaterialTheme.typography.labelLarge,
                        textAlign = TextAlign.Center,
                    )
                    // With no emulators a centred message replaces the selector, so
                    // firstButtonFocusRequester is not attached to anything in that case.
                    if (availableEmulators.isEmpty()) {
                        Text(
                            text = stringResource(id = R.string.platform_options_no_emulators),
                            modifier = Modifier.fillMaxWidth(),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            textAlign = TextAlign.Center,
                        )
                    } else {
                        // Options are keyed by playerUniqueId and labelled with displayName; the
                        // dropdown host state and focus callback are passed straight through.
                        PlatformOptionsCompactSelector(
                            label = stringResource(
                                id = R.string.platform_options_emulator_dropdown_label,
                            ),
                            options = availableEmulators,
                            getId = EmulatorOption::playerUniqueId,
                            getDisplayName = EmulatorOption::displayName,
                            onSelect = onSelectEmulator,
                            state = state,
                            dropdownLift = dropdownLift,
                            onFocusChange = onFocusChange,
                            modifier = Modifier.fillMaxWidth(),
                            focusRequester = firstButtonFocusRequester,
                            horizontalArrangement = Arrangement.spacedBy(buttonSpacing / 2),
                        )
                    }
                    // The display row exists only when a preference is known, so contentRequester
                    // is only attached in that case.
                    if (preference != null) {
                        DisplayRow(
                            preference = preference,
                            contentRequester = contentRequester,
                            layoutModifier = Modifier.padding(top = buttonSpacing),
                            onSetDisplayPreference = onSetDisplayPreference,
                            buttonSpacing = buttonSpacing,
                            titleBottomSpacing = titleBottomSpacing,
                        )
                    }
                    // Gap between the selectors and the media row; equal to the spacing between
                    // stacks in the row.
                    Spacer(modifier = Modifier.height(buttonSpacing))
                    Row(horizontalArrangement = Arrangement.spacedBy(buttonSpacing)) {
                        // Stacks appear in the declaration order of PlatformMediaType; each branch
                        // below maps the type to its title, slot, presentation and focus
                        // requester.
                        for (type in PlatformMediaType.entries) {
                            MediaSourceStack(
                                title = stringResource(
                                    when (type) {
                                        PlatformMediaType.BACKGROUND ->
                                            R.string.editor_platform_select_slot_background
                                        PlatformMediaType.LOGO ->
                                            R.string.editor_platform_select_slot_logo
                                        PlatformMediaType.ICON ->
                                            R.string.editor_platform_select_slot_icon
                                    },
                                ),
                                slot = when (type) {
                                    PlatformMediaType.BACKGROUND -> backgroundSlot
                                    PlatformMediaType.LOGO -> logoSlot
                                    PlatformMediaType.ICON -> iconSlot
                                },
                                presentation = presentationFor(
                                    backgroundPresentation,
                                    logoPresentation,
                                    iconPresentation,
                                    type,
                                ),
                                emptyText = stringResource(R.string.platform_options_image_none),
                                cardSize = backgroundCardMaxSize,
                                onFocusChange = { focused ->
                                    if (focused) {
                                        selectedMediaType.value = type
                                    }
                                },
                                onClick = { selectedMediaType.value = type },
                                onSwap = { onSwap(type) },
                                onChoose = { onChoose(type) },
                                onRemove = { onRemove(type) },
                                focusRequester = when (type) {
                                    // The background stack gets no external requester, so a tap on
                                    // it does not request focus, while logo and icon taps do.
                                    PlatformMediaType.BACKGROUND -> null
                                    PlatformMediaType.LOGO -> logoFocusRequester
                                    PlatformMediaType.ICON -> iconFocusRequester
                                },
                            )
                        }
                    }
                    // The footer is added only when hints are on; the gap keeps it apart from the
                    // media row.
                    if (showHints) {
                        Spacer(modifier = Modifier.height(footerGap))
                        // Background uses the image hint mode; logo and icon both use the icon
                        // mode.
                        val editorMode = if (selectedMediaType.value == PlatformMediaType.BACKGROUND) {
                            EditorItemMode.IMAGE
                        } else {
                            EditorItemMode.ICON
                        }
                        EditorControlsHintPanel(
                            mode = editorMode,
                            modifier = Modifier.fillMaxWidth(),
                            showActionRow = !presentationFor(
                                backgroundPresentation,
                                logoPresentation,
                                iconPresentation,
                                selectedMediaType.value,
                            ).canRemove,
                            minContentHeight = footerHintSpacing,
                        )
                    }
                }
            }.map { it.measure(constraints.copy(minWidth = 0, minHeight = 0)) }
            // Content is measured with minimums relaxed to zero so it can be smaller than the
            // window. The widest placeable is then clamped into the incoming constraints, or falls
            // back to minWidth when nothing was emitted.
            val width =
                contentPlaceables
                    .maxOfOrNull(Placeable::width)
                    ?.coerceIn(constraints.minWidth, constraints.maxWidth)
                    ?: constraints.minWidth
            // Same rule for height: the tallest placeable clamped into the constraints, or
            // minHeight when empty.
            val height =
                contentPlaceables
                    .maxOfOrNull(Placeable::height)
                    ?.coerceIn(constraints.minHeight, constraints.maxHeight)
                    ?: constraints.minHeight
            // The backdrop is sized to the measured content and drawn only outside the retro style.
            val backdropPlaceables = if (isRetro) {
                // No backdrop placeables, so only the content is placed.
                emptyList()
            } else {
                // Emits an image only when a bitmap is given; with a null bitmap this list is
                // empty.
                subcompose("backdrop") {
                    backgroundBitmap?.let { bitmap ->
                        Image(
                            bitmap = bitmap.asImageBitmap(),
                            contentDescription = backdropContentDescription,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }.map {
                    // The backdrop is forced to exactly the content's width and height.
                    // ContentScale.Crop then fills that box and cuts off whatever overflows.
                    it.measure(
                        constraints.copy(
                            minWidth = width,
                            maxWidth = width,
                            minHeight = height,
                            maxHeight = height,
                        ),
                    )
                }
            }

            // The layout takes the content's size; the backdrop is placed first so it draws
            // underneath, and both start at the top-left corner.
            layout(width = width, height = height) {
                backdropPlaceables.forEach { it.place(0, 0) }
                contentPlaceables.forEach { it.place(0, 0) }
            }
        }
    }
}

/**
 * The platform options card of the flip overlay, pinned to the standard overlay window size: a
 * header with the emulator and display dropdowns, one media stack per [PlatformMediaType] and the
 * hint footer. The slot selection starts on the background slot, whose choose action is
 * [firstButtonFocusRequester]; [onChooseHintLayout] receives the choose hint's coordinates.
 */
@Composable
internal fun PlatformOptionsContent(
    platformName: String,
    availableEmulators: List<EmulatorOption>,
    selectedEmulatorUniqueId: String?,
    displayPreference: DisplayPreference?,
    isDualScreenAvailable: Boolean,
    isSystemPlatform: Boolean,
    firstButtonFocusRequester: FocusRequester,
    logoFocusRequester: FocusRequester,
    iconFocusRequester: FocusRequester,
    backgroundSlot: MediaSlotInfo,
    logoSlot: MediaSlotInfo,
    iconSlot: MediaSlotInfo,
    onSelectEmulator: (EmulatorOption) -> Unit,
    onSetDisplayPreference: (DisplayPreference) -> Unit,
    onSwapMedia: (PlatformMediaType) -> Unit,
    onChooseMedia: (PlatformMediaType) -> Unit,
    onRemoveMedia: (PlatformMediaType) -> Unit,
    onChooseHintLayout: (LayoutCoordinates) -> Unit,
    dropdownHostState: GamepadDropdownHostState,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    onDismiss: () -> Unit,
) {
    // Same window preset as the public overload, so both end up with an identical outer size.
    val window = rememberOverlayWindowSize(OverlaySizePolicy.spec(OverlayWindowPreset.Standard))
    // Emulator and display button requesters are owned here and remembered, so the focus targets
    // stay stable across recompositions.
    val emulatorButtonFocusRequester = remember { FocusRequester() }
    val displayButtonFocusRequester = remember { FocusRequester() }
    // Unlike the public overload this selection is nullable, so it can be cleared through the
    // optional onSlotSelectionSignal; it still starts on the background slot.
    val selectedSlotState = remember { mutableStateOf<PlatformMediaType?>(PlatformMediaType.BACKGROUND) }
    Box(modifier = Modifier.width(window.width).height(window.height)) {
        // Delegates to an overload that takes every dimension explicitly; the card cap is passed
        // as a raw dp value, and each slot's presentation is derived at the call.
        PlatformOptionsContent(
            contentPadding = dimensionResource(id = R.dimen.settings_popup_shell_content_padding),
            footerVerticalGap = dimensionResource(id = R.dimen.overlay_footer_vertical_gap),
            titleBottomSpacing = dimensionResource(id = R.dimen.platform_options_popup_title_bottom_spacing),
            buttonSpacing = dimensionResource(id = R.dimen.platform_options_popup_button_spacing),
            onDismiss = onDismiss,
            platformName = platformName,
            availableEmulators = availableEmulators,
            selectedEmulatorUniqueId = selectedEmulatorUniqueId,
            dropdownHostState = dropdownHostState,
            dropdownVerticalLift = dimensionResource(id = R.dimen.platform_options_dropdown_vertical_lift),
            onDropdownVisibilityChanged = onDropdownVisibilityChanged,
            isDualScreenAvailable = isDualScreenAvailable,
            isSystemPlatform = isSystemPlatform,
            firstButtonFocusRequester = firstButtonFocusRequester,
            emulatorButtonFocusRequester = emulatorButtonFocusRequester,
            onSelectEmulator = onSelectEmulator,
            displayPreference = displayPreference,
            displayButtonFocusRequester = displayButtonFocusRequester,
            onSetDisplayPreference = onSetDisplayPreference,
            selectedSlotState = selectedSlotState,
            cardMaxSize = dimensionResource(id = R.dimen.platform_options_card_max_size).value,
            backgroundSlot = backgroundSlot,
            backgroundPresentation = MediaStackPresentation.derive(backgroundSlot),
            onSwap = onSwapMedia,
            onChoose = onChooseMedia,
            onRemove = onRemoveMedia,
            logoSlot = logoSlot,
            logoPresentation = MediaStackPresentation.derive(logoSlot),
            logoFocusRequester = logoFocusRequester,
            iconSlot = iconSlot,
            iconPresentation = MediaStackPresentation.derive(iconSlot),
            iconFocusRequester = iconFocusRequester,
            footerHintSpacing = dimensionResource(id = R.dimen.theme_footer_hint_spacing),
            footerCompactThreshold = ContainerWidthDefaults.ThemeHintFooterSqueezed,
            onChooseHintPositioned = onChooseHintLayout,
        )
    }
}

/**
 * Picks one of three already derived presentations by slot type. The when has no else, so adding a
 * PlatformMediaType entry will not compile until a branch is added here.
 */
internal fun presentationFor(
    backgroundPresentation: MediaStackPresentation,
    logoPresentation: MediaStackPresentation,
    iconPresentation: MediaStackPresentation,
    type: PlatformMediaType,
): MediaStackPresentation = when (type) {
    PlatformMediaType.BACKGROUND -> backgroundPresentation
    PlatformMediaType.LOGO -> logoPresentation
    PlatformMediaType.ICON -> iconPresentation
}

// A selection that can't be empty keeps its slot when a non-slot option takes focus.
internal fun onSlotSelectionSignal(state: MutableState<PlatformMediaType>, signal: SlotSelectionSignal) {
    // The reducer may answer null; the elvis keeps the current slot in that case. For example,
    // when a non-slot option gains focus the background slot stays selected.
    state.value = PlatformMediaSlotSelection.reduce(state.value, signal) ?: state.value
}

// A selection that may be empty is cleared when a non-slot option takes focus.
@JvmName("onOptionalSlotSelectionSignal")
internal fun onSlotSelectionSignal(state: MutableState<PlatformMediaType?>, signal: SlotSelectionSignal) {
    // Here a null result is stored as is. The @JvmName above is needed because both overloads take
    // MutableState, and after erasure they would otherwise share one JVM signature.
    state.value = PlatformMediaSlotSelection.reduce(state.value, signal)
}

/**
 * One media slot: its title above a square card stack that takes focus, key and tap input and
 * calls back to the host.
 */
@Suppress("LongMethod", "LongParameterList")
@Composable
internal fun MediaSourceStack(
    title: String,
    slot: MediaSlotInfo,
    presentation: MediaStackPresentation,
    emptyText: String,
    cardSize: Dp,
    onFocusChange: (Boolean) -> Unit,
    onClick: () -> Unit,
    onSwap: () -> Unit,
    onChoose: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
) {
    // The corner comes from the same resource used for the placeholder's dashed outline, so the
    // two stay aligned.
    val shape = RoundedCornerShape(
        dimensionResource(id = R.dimen.platform_editor_media_surface_corner),
    )

    // How far the rear and foreground cards are inset from opposite edges, so both stay visible.
    val peekInset = dimensionResource(id = R.dimen.platform_options_stack_peek)

    // Alpha for the rear card, read from a dimension resource as a float.
    val rearAlpha =
        floatResource(id = R.dimen.platform_options_rear_card_alpha)

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(
            dimensionResource(id = R.dimen.platform_options_media_slot_spacing),
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The title is limited to one line so every stack in the row keeps the same vertical
        // layout.
        Text(
            text = title,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    // Size, focus reporting, focus styling, the optional requester and key handling are chained on
    // the slot box. onFocusChanged reports hasFocus, so focus on a child also counts.
    val soundManager = LocalSoundManager.current
    val slotInput = Modifier
        .size(cardSize)
        .onFocusChanged { onFocusChange(it.hasFocus) }
        .settingsInteractiveFocus(
            soundManager = soundManager,
            shape = shape,
            focusStyle = SettingsControlFocusStyle.Detached,
        )
        .then(
            when (focusRequester) {
                // Without a requester the chain gets an empty modifier and nothing can target this
                // stack from outside.
                null -> Modifier
                else -> Modifier.focusRequester(focusRequester)
            },
        )
        .onPreviewKeyEvent { event ->
            handleSlotKey(
                event = event,
                canSwap = presentation.canSwap,
                canRemove = presentation.canRemove,
                onSwap = onSwap,
                onChoose = onChoose,
                onRemove = onRemove,
            )
        }
        // Read here because stackTapClick must switch the input mode before requesting focus.
        val inputModeManager = LocalInputModeManager.current

        // A tap runs in this order: select the slot, switch to keyboard input mode, request focus
        // when a requester was given, then swap if the presentation allows it. A stack with both
        // sources therefore swaps on every tap.
        val stackTapClick: () -> Unit = {
            onClick()

            inputModeManager.requestInputMode(InputMode.Keyboard)

            focusRequester?.let { requester ->
                safeRequestFocus(requester = requester)
            }

            if (presentation.canSwap) {
                // A tap calls onSwap only when a swap is possible; it never calls choose or
                // remove.
                onSwap()
            }
        }

        // The card box is the clickable, sized and focus-styled element; both cards fill it
        // through matchParentSize.
        Box(
            modifier = slotInput
                .clickable(onClick = stackTapClick),
        ) {
            // When there is no rear source only the foreground card is drawn, and it fills the
            // whole box.
            val rearSource = presentation.rearSource

            if (rearSource != null) {
                // Drawn before the foreground so it sits underneath, inset from the start and
                // bottom, and faded.
                MediaSourceCard(
                    model = mediaModelFor(slot, rearSource),
                    isPlaceholder = presentation.rearIsNonePlaceholder,
                    contentDescription = title,
                    emptyText = null,
                    chipText =
                    if (presentation.rearIsNonePlaceholder) {
                        // A "none" placeholder rear card draws its own label, so it gets no chip.
                        null
                    } else {
                        // Otherwise the chip names the rear card's source.
                        mediaChipTextFor(slot, rearSource)
                    },
                    shape = shape,
                    modifier =
                    Modifier
                        .matchParentSize()
                        .padding(start = peekInset, bottom = peekInset)
                        .alpha(rearAlpha)
                        .focusProperties { canFocus = false }
                        .clickable(
                            indication = null,
                            interactionSource = remember { MutableInteractionSource() },
                            onClick = stackTapClick,
                        ),
                )
            }

            // The foreground is inset from the top and end only when a rear card exists. Changing
            // foregroundSource, for example after a swap, crossfades between the old and new card.
            Crossfade(
                targetState = presentation.foregroundSource,
                modifier =
                when (presentation.rearSource) {
                    // Without a rear card the foreground fills the whole box.
                    null -> Modifier.matchParentSize()
                    else -> Modifier.matchParentSize().padding(top = peekInset, end = peekInset)
                },
                label = "media-source-swap",
            ) { source ->
                MediaSourceCard(
                    model = mediaModelFor(slot, source),
                    isPlaceholder = false,
                    contentDescription = title,
                    emptyText = emptyText.takeIf { source == MediaSlotSource.DEFAULT },
                    chipText =
                    when (source == MediaSlotSource.DEFAULT) {
                        // For the default source the chip reads "none" only when the presentation
                        // marks the foreground as none; otherwise there is no chip. The empty text
                        // above shows for the default source either way.
                        true ->
                            stringResource(R.string.platform_options_none)
                                .takeIf { presentation.foregroundIsNone }
                        else ->
                            mediaChipTextFor(slot, source)
                    },
                    shape = shape,
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}

/**
 * Picks the image model for a source: the theme URI, the user's own URI, or null for the default
 * source. A null model makes MediaSourceCard show its empty text instead of an image.
 */
private fun mediaModelFor(
    slot: MediaSlotInfo,
    source: MediaSlotSource,
): Any? = when (source) {
    // Returned as it is; MediaSourceCard only checks it against null before handing it to
    // AsyncImage.
    MediaSlotSource.THEME -> slot.themeUri
    MediaSlotSource.MINE -> slot.mineUri
    MediaSlotSource.DEFAULT -> null
}

/**
 * Chip label for a source. A null theme name is formatted as an empty string, and the default
 * source has no chip.
 */
@Composable
private fun mediaChipTextFor(
    slot: MediaSlotInfo,
    source: MediaSlotSource,
): String? =
    when (source) {
        MediaSlotSource.THEME ->
            stringResource(R.string.theme_source_chip_theme, slot.themeName.orEmpty())
        MediaSlotSource.MINE -> stringResource(R.string.theme_source_chip_mine)
        MediaSlotSource.DEFAULT -> null
    }

/**
 * Handles a key event on a slot and returns whether it was consumed, so only recognised keys stop
 * propagation.
 */
private fun handleSlotKey(
    event: KeyEvent,
    canSwap: Boolean,
    canRemove: Boolean,
    onSwap: () -> Unit,
    onChoose: () -> Unit,
    onRemove: () -> Unit,
): Boolean {
    // Only key-down is acted on; key-up always returns false, so matching up events pass on to
    // other handlers.
    if (event.type == KeyEventType.KeyDown) {
        // The native key code together with the two capability flags decides the action.
        when (slotKeyAction(event.nativeKeyEvent.keyCode, canSwap, canRemove)) {
            SlotKeyAction.SWAP -> {
                onSwap()
            }
            // Consumed without calling anything, so the key does nothing here and no other handler
            // gets it either.
            SlotKeyAction.SWAP_NOOP -> Unit
            SlotKeyAction.CHOOSE -> {
                onChoose()
            }
            SlotKeyAction.REMOVE -> {
                onRemove()
            }
            // An unmapped key returns false so the event continues to other handlers.
            SlotKeyAction.NONE -> {
                return false
            }
        }

        // Every mapped action, including the no-op swap, consumes the event.
        return true
    }

    return false
}

/**
 * Draws one card: a surface holding either a placeholder, an image or empty text, with an optional
 * source chip in the bottom-start corner.
 */
@Composable
private fun MediaSourceCard(
    model: Any?,
    isPlaceholder: Boolean,
    contentDescription: String?,
    emptyText: String?,
    chipText: String?,
    shape: Shape,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier,
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            // Order matters: the placeholder wins over an image, and an image wins over empty
            // text. With none of these only the plain surface shows.
            when {
                isPlaceholder ->
                    NonePlaceholder(modifier = Modifier.fillMaxSize())
                // The image fits inside the card without cropping, unlike the backdrop, which
                // crops.
                model != null -> AsyncImage(
                    model = model,
                    contentDescription = contentDescription,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
                emptyText != null -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = emptyText,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }

            // The chip sits on top of whatever the card shows. Its outer padding acts as a margin,
            // the tinted rounded background is drawn next, and the inner padding spaces the text
            // from that background.
            if (chipText != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(dimensionResource(id = R.dimen.platform_options_source_chip_margin))
                        .background(
                            color = MaterialTheme.colorScheme.surface.copy(
                                alpha = floatResource(
                                    id = R.dimen.platform_options_source_chip_alpha,
                                ),
                            ),
                            shape = RoundedCornerShape(
                                dimensionResource(id = R.dimen.platform_options_source_chip_corner),
                            ),
                        )
                        .padding(
                            horizontal = dimensionResource(
                                id = R.dimen.platform_options_source_chip_padding_h,
                            ),
                            vertical = dimensionResource(
                                id = R.dimen.platform_options_source_chip_padding_v,
                            ),
                        ),
                ) {
                    Text(
                        text = chipText,
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Dashed rounded outline with a centred "none" label, used for a rear card that stands for an
 * empty choice.
 */
@Composable
private fun NonePlaceholder(modifier: Modifier = Modifier) {

    // Converted to pixels up front; this value is used as the stroke width.
    val dash = LocalDensity.current.run {
        dimensionResource(
            id = R.dimen.platform_options_add_mine_dash_width,
        ).toPx()
    }

    // Length of each drawn dash segment in pixels; the first entry of the dash intervals.
    val gap = LocalDensity.current.run {
        dimensionResource(
            id = R.dimen.platform_options_add_mine_dash_on,
        ).toPx()
    }

    // Length of each gap between dashes in pixels; the second entry of the dash intervals.
    val space = LocalDensity.current.run {
        dimensionResource(
            id = R.dimen.platform_options_add_mine_dash_off,
        ).toPx()
    }

    val color = MaterialTheme.colorScheme.onSurfaceVariant

    // Uses the same corner resource as the media surface shape, so the outline follows the card's
    // rounding.
    val corner = LocalDensity.current.run {
        dimensionResource(id = R.dimen.platform_editor_media_surface_corner).toPx()
    }

    Box(
        modifier = modifier.drawBehind {
            // A stroke is centred on its path, so the rectangle is inset by half the stroke and
            // shrunk by a full stroke. With a 2px stroke on a 100×100 box it starts at (1,1) and
            // is 98×98, so the outer edge stays inside the bounds.
            val stroke = dash
            drawRoundRect(
                color = color,
                style = Stroke(
                    width = stroke,
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(gap, space), 0f),
                ),
                topLeft = Offset(stroke / 2f, stroke / 2f),
                size = Size(size.width - stroke, size.height - stroke),
                cornerRadius = CornerRadius(corner, corner),
            )
        },
        contentAlignment = Alignment.Center,
    ) {
        // The label uses the outline colour and is limited to one line, so it cannot grow the
        // card.
        Text(
            text =
            stringResource(
                id = R.string.platform_options_none,
            ),
            style = MaterialTheme.typography.labelSmall,
            color = color,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Number of media stacks across the row; platformOptionsCardSize divides the free width by it.
 */
private const val MEDIA_STACK_COLUMNS = 3
