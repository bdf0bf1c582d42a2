/*
 * Builds the platform options overlay in one composable: a header row with a back button, the
 * platform name and up to two dropdowns, then a weighted middle row with three media stacks for
 * background, logo and icon, then a footer of controller hints. The selected slot lives in a
 * single MutableState. The stacks and the header dropdowns report focus events through
 * onSlotSelectionSignal together with that state, and the footer reads the state to decide which
 * slot actions to offer. The caller supplies the focus requesters, which link the header dropdowns
 * to each other and to the background stack's choose action.
 */
package com.obnelia.launcher.ui.home

import android.view.KeyEvent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.gameoptions.DisplayPreferenceDropdown
import com.obnelia.launcher.ui.home.gameoptions.EmulatorDropdown
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.MediaStackPresentation
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.SlotSelectionSignal
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintSide

import kotlin.collections.buildList

/**
 * Holds no remembered state of its own; apart from reading selectedSlotState, every user action
 * goes out through the callbacks, so the caller owns persistence, media changes and dismissal.
 */
@Composable
internal fun PlatformOptionsContent(
    contentPadding: Dp,
    footerVerticalGap: Dp,
    titleBottomSpacing: Dp,
    buttonSpacing: Dp,
    onDismiss: () -> Unit,
    platformName: String,
    availableEmulators: List<EmulatorOption>,
    selectedEmulatorUniqueId: String?,
    dropdownHostState: GamepadDropdownHostState,
    dropdownVerticalLift: Dp,
    onDropdownVisibilityChanged: (Boolean) -> Unit,
    isDualScreenAvailable: Boolean,
    isSystemPlatform: Boolean,
    firstButtonFocusRequester: FocusRequester,
    emulatorButtonFocusRequester: FocusRequester,
    onSelectEmulator: (EmulatorOption) -> Unit,
    displayPreference: DisplayPreference?,
    displayButtonFocusRequester: FocusRequester,
    onSetDisplayPreference: (DisplayPreference) -> Unit,
    selectedSlotState: MutableState<PlatformMediaType?>,
    cardMaxSize: Float,
    backgroundSlot: MediaSlotInfo,
    backgroundPresentation: MediaStackPresentation,
    onSwap: (PlatformMediaType) -> Unit,
    onChoose: (PlatformMediaType) -> Unit,
    onRemove: (PlatformMediaType) -> Unit,
    logoSlot: MediaSlotInfo,
    logoPresentation: MediaStackPresentation,
    logoFocusRequester: FocusRequester,
    iconSlot: MediaSlotInfo,
    iconPresentation: MediaStackPresentation,
    iconFocusRequester: FocusRequester,
    footerHintSpacing: Dp,
    footerCompactThreshold: Dp,
    onChooseHintPositioned: (LayoutCoordinates) -> Unit,
) {
    // The positional padding order is start, top, end, bottom, so only the bottom edge uses
    // footerVerticalGap instead of contentPadding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                contentPadding,
                contentPadding,
                contentPadding,
                footerVerticalGap,
            ),
        verticalArrangement = Arrangement.spacedBy(titleBottomSpacing),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(buttonSpacing),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // canFocus is false, so D-pad navigation never lands on the back arrow; controller
            // users close the overlay with the B hint in the footer, which calls the same
            // onDismiss.
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.focusProperties { canFocus = false },
            ) {
                Icon(Icons.Default.ArrowBack, contentDescription = "Close platform options")
            }

            // The weight lets the title take all leftover width, which pushes the dropdown row to
            // the trailing edge.
            Text(
                text = platformName,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )

            Row(
                horizontalArrangement = Arrangement.spacedBy(buttonSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The emulator dropdown appears only when there is a real choice. With one
                // emulator or none it is skipped, and the display dropdown's left move then
                // cancels (see its focusProperties).
                if (availableEmulators.size >= 2) {
                    EmulatorDropdown(
                        availableEmulators = availableEmulators,
                        selectedPlayerUniqueId = selectedEmulatorUniqueId,
                        isEnabled = true,
                        hostState = dropdownHostState,
                        dropdownVerticalOffset = -dropdownVerticalLift,
                        onDropdownVisibilityChanged = onDropdownVisibilityChanged,
                        modifier = Modifier
                            .onFocusChanged {
                                // Focus arriving on a header control is sent as
                                // NonSlotFocusGained, so onSlotSelectionSignal can update the
                                // shared slot state when focus leaves the media stacks.
                                if (it.hasFocus) {
                                    onSlotSelectionSignal(
                                        selectedSlotState,
                                        SlotSelectionSignal.NonSlotFocusGained,
                                    )
                                }
                            }
                            .focusProperties {
                                // Up and left are cancelled because the emulator dropdown sits at
                                // the top-left of the focusable area, and the overlay should keep
                                // focus inside itself.
                                up = FocusRequester.Cancel
                                left = FocusRequester.Cancel
                                // Move right into the display dropdown when it is shown.
                                right = if (isDualScreenAvailable && !isSystemPlatform) {
                                    // This condition matches the one that composes the display
                                    // dropdown, so right only targets displayButtonFocusRequester
                                    // when that dropdown exists.
                                    displayButtonFocusRequester
                                } else {
                                    FocusRequester.Cancel
                                }
                                // firstButtonFocusRequester is also the background stack's
                                // chooseActionFocusRequester, so pressing Down from the header
                                // lands on the background slot's choose action.
                                down = firstButtonFocusRequester
                            },
                        buttonFocusRequester = emulatorButtonFocusRequester,
                        onSelect = { onSelectEmulator(it) },
                    )
                }

                // The display dropdown needs both a non-system platform and dual-screen support.
                // For a system platform it is hidden even on a dual-screen device.
                if (!isSystemPlatform) {
                    if (isDualScreenAvailable) {
                        DisplayPreferenceDropdown(
                            displayPreference = displayPreference,
                            isEnabled = true,
                            hostState = dropdownHostState,
                            dropdownVerticalOffset = -dropdownVerticalLift,
                            onDropdownVisibilityChanged = onDropdownVisibilityChanged,
                            modifier = Modifier
                                .onFocusChanged {
                                    // Same signal as the emulator dropdown: focus on any header
                                    // control counts as leaving the slots.
                                    if (it.hasFocus) {
                                        onSlotSelectionSignal(
                                            selectedSlotState,
                                            SlotSelectionSignal.NonSlotFocusGained,
                                        )
                                    }
                                }
                                .focusProperties {
                                    up = FocusRequester.Cancel
                                    // Move left into emulator dropdown when present, otherwise cancel moving.
                                    left = if (availableEmulators.size >= 2) {
                                        // This uses the same at-least-two check that decides
                                        // whether the emulator dropdown is composed, so left never
                                        // points at a dropdown that is not shown.
                                        emulatorButtonFocusRequester
                                    } else {
                                        FocusRequester.Cancel
                                    }
                                    // Right is cancelled because this dropdown is always the last
                                    // control in the header row.
                                    right = FocusRequester.Cancel
                                    // Down goes to the background stack's choose action, the same
                                    // target the emulator dropdown uses.
                                    down = firstButtonFocusRequester
                                },
                            buttonFocusRequester = displayButtonFocusRequester,
                            onSelect = { onSetDisplayPreference(it) },
                        )
                    }
                }
            }
        }

        // weight(1f) gives this box all the height left between the header and the footer, so the
        // media cards grow or shrink with the overlay.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // All three stacks have weight(1f), so they share the width equally after the two
            // buttonSpacing gaps. For example, with 900 dp width and 12 dp spacing, each gets (900
            // − 24) / 3 = 292 dp.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.spacedBy(buttonSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Passing firstButtonFocusRequester here makes this stack's choose action the
                // entry point that both header dropdowns move down into.
                MediaStack(
                    type = PlatformMediaType.BACKGROUND,
                    slot = backgroundSlot,
                    presentation = backgroundPresentation,
                    onSwap = onSwap,
                    onChoose = onChoose,
                    onRemove = onRemove,
                    chooseActionFocusRequester = firstButtonFocusRequester,
                    maxSize = cardMaxSize,
                    isSelected = selectedSlotState.value == PlatformMediaType.BACKGROUND,
                    onSelectionSignal = { signal ->
                        onSlotSelectionSignal(selectedSlotState, signal)
                    },
                    modifier = Modifier.weight(1f),
                )

                // The logo stack has its own requester, so the caller can move focus straight to
                // it.
                MediaStack(
                    type = PlatformMediaType.LOGO,
                    slot = logoSlot,
                    presentation = logoPresentation,
                    onSwap = onSwap,
                    onChoose = onChoose,
                    onRemove = onRemove,
                    chooseActionFocusRequester = logoFocusRequester,
                    maxSize = cardMaxSize,
                    isSelected = selectedSlotState.value == PlatformMediaType.LOGO,
                    onSelectionSignal = { signal ->
                        onSlotSelectionSignal(selectedSlotState, signal)
                    },
                    modifier = Modifier.weight(1f),
                )

                // The icon stack mirrors the logo stack and uses iconFocusRequester for its choose
                // action.
                MediaStack(
                    type = PlatformMediaType.ICON,
                    slot = iconSlot,
                    presentation = iconPresentation,
                    onSwap = onSwap,
                    onChoose = onChoose,
                    onRemove = onRemove,
                    chooseActionFocusRequester = iconFocusRequester,
                    maxSize = cardMaxSize,
                    isSelected = selectedSlotState.value == PlatformMediaType.ICON,
                    onSelectionSignal = { signal ->
                        onSlotSelectionSignal(selectedSlotState, signal)
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // The footer is not weighted, so it keeps its natural height below the media row, with
        // footerVerticalGap between the divider and the hints.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(footerVerticalGap),
        ) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)

            OverlayHintFooter(
                hints = buildList {
                    // The state is read during composition, so a change of selection recomposes
                    // this list. When it is null, the slot actions are left out and only the close
                    // hint remains.
                    val selectedSlot = selectedSlotState.value
                    if (selectedSlot != null) {
                        // presentationFor picks, from the three presentations, the one matching
                        // selectedSlot. That presentation's canSwap and canRemove flags then
                        // decide which optional hints are added.
                        val currentPresentation =
                            presentationFor(
                                backgroundPresentation,
                                logoPresentation,
                                iconPresentation,
                                selectedSlot,
                            )
                        // The swap hint on the A button is offered only when the selected slot's
                        // presentation allows a swap.
                        if (currentPresentation.canSwap) {
                            add(
                                OverlayHint(
                                    prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                                    label = stringResource(R.string.platform_options_action_swap),
                                    onClick = { onSwap(selectedSlot) },
                                    side = OverlayHintSide.Leading,
                                ),
                            )
                        }

                        // When a slot is selected, the choose hint on X is always present. Its
                        // label is the background wording for BACKGROUND and the generic image
                        // wording for LOGO and ICON.
                        add(
                            OverlayHint(
                                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                                label = stringResource(
                                    if (selectedSlot == PlatformMediaType.BACKGROUND) {
                                        R.string.platform_options_action_choose_background
                                    } else {
                                        R.string.platform_options_action_choose_image
                                    },
                                ),
                                onClick = { onChoose(selectedSlot) },
                                side = OverlayHintSide.Leading,
                                onGloballyPositioned = { coordinates ->
                                    onChooseHintPositioned(coordinates)
                                },
                            ),
                        )

                        // The remove hint on Y appears only when the selected presentation's
                        // canRemove is true.
                        if (currentPresentation.canRemove) {
                            add(
                                OverlayHint(
                                    prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
                                    label = stringResource(R.string.platform_options_action_remove_mine),
                                    onClick = { onRemove(selectedSlot) },
                                    side = OverlayHintSide.Leading,
                                ),
                            )
                        }
                    }

                    // The close hint on B is added unconditionally and last, on the trailing side,
                    // so the footer is never empty. The slot actions keep their swap, choose,
                    // remove order on the leading side.
                    add(
                        OverlayHint(
                            prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
                            label = stringResource(R.string.platform_options_close),
                            onClick = onDismiss,
                            side = OverlayHintSide.Trailing,
                        ),
                    )
                },
                hintSpacing = footerHintSpacing,
                compactThreshold = footerCompactThreshold,
            )
        }
    }
}
