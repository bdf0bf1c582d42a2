/*
 * Emits the layers drawn over the flip overlay: a zero-size focusable sentinel, then, only when
 * their state asks for it, the gamepad dropdown, a confirmation dialog for removing a media slot,
 * and the scrape picker. The three conditional layers are driven by dropdownHostState.isVisible, a
 * non-null pendingRemoveConfirm and pickerOpen. Removal takes two steps through the shared
 * pendingRemoveConfirm state. Other code sets it to a media type, and this content shows the
 * dialog. Confirming plays the selection sound, fires a clock-tick haptic and calls onRemoveMedia,
 * while dismissing sets the state back to null.
 */
package com.obnelia.launcher.ui.home

import android.view.HapticFeedbackConstants
import android.view.View
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.platformoptions.MediaSlotInfo
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaPickerState
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaScrapePicker
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.PlatformOptionsUiState

/**
 * Flip content for the flip overlay.
 *
 * Contains the focus sentinel, gamepad dropdown host, remove-media
 * confirmation, and scrape picker.
 *
 * Stateless class to scope the parameter list.
 */
private class PlatformOptionsFlipOverlayFlipContent(
    private val sentinelFocusRequester: FocusRequester,
    private val dropdownHostState: GamepadDropdownHostState,
    private val platformOptionsState: PlatformOptionsUiState,
    private val pickerOpen: Boolean,
    private val mediaPickerState: PlatformMediaPickerState,
    private val onApplyScrapedMedia: (String) -> Unit,
    private val onDismissMediaScrape: () -> Unit,
    private val firstButtonFocusRequester: FocusRequester,
    private val pendingRemoveConfirm: MutableState<PlatformMediaType?>,
    private val soundManager: SoundManager,
    private val view: View,
    private val onRemoveMedia: (PlatformMediaType) -> Unit,
) {
    /**
     * Children are emitted in order into the caller's layout, so in a Box the picker draws above
     * the dialog, and the dialog above the dropdown. No box-scoped modifier is used here.
     */
    @Composable
    operator fun invoke(@Suppress("UNUSED_PARAMETER") scope: BoxScope) {
        // Zero-size focus sentinel; every direction leads to the first button.
        Box(
            modifier = Modifier
                .size(0.dp)
                .focusProperties {
                    // All four directions point at the first button. Whenever focus rests on the
                    // sentinel, any D-pad press moves it onto the first options button.
                    right = firstButtonFocusRequester
                    left = firstButtonFocusRequester
                    up = firstButtonFocusRequester
                    down = firstButtonFocusRequester
                }
                .focusRequester(sentinelFocusRequester)
                .focusable(),
        )

        // ===== Gamepad-driven dropdown =====
        // Rendered in-tree.
        if (dropdownHostState.isVisible) {
            // Composed only while isVisible is true. Hiding the dropdown removes it from
            // composition along with anything it remembered.
            GamepadDropdownInTreeOverlay(state = dropdownHostState)
        }

        // Remove confirmation rendered in-tree.
        val removeTypeForConfirm = pendingRemoveConfirm.value
        // Reading pendingRemoveConfirm.value during composition subscribes to it, so setting a
        // type elsewhere recomposes and shows the dialog. The local copy smart-casts to non-null
        // and is the value captured by onConfirm.
        if (removeTypeForConfirm != null) {
            // An exhaustive when over the enum with no else branch, so a new PlatformMediaType
            // must be handled here before the code compiles.
            val mediaTypeName = when (removeTypeForConfirm) {
                PlatformMediaType.BACKGROUND -> stringResource(R.string.platform_options_background)
                PlatformMediaType.LOGO -> stringResource(R.string.platform_options_logo)
                PlatformMediaType.ICON -> stringResource(R.string.platform_options_icon)
            }
            val platformName = platformOptionsState.platform.platform.displayName
            val slot = slotFor(platformOptionsState, removeTypeForConfirm)
            // For example, removing LOGO while the logo slot has a themeUri uses the theme
            // message, formatted with the logo label and the platform name. A null themeUri uses
            // the none variant with the same two arguments.
            val message = if (slot.themeUri != null) {
                stringResource(
                    R.string.platform_options_remove_confirm_message_theme,
                    mediaTypeName,
                    platformName,
                )
            } else {
                stringResource(
                    R.string.platform_options_remove_confirm_message_none,
                    mediaTypeName,
                    platformName,
                )
            }
            // Only onDismiss resets pendingRemoveConfirm in this code. onConfirm leaves it set, so
            // clearing it after a confirm relies on the dialog or on onRemoveMedia.
            ConfirmationDialogOverlay(
                request = ConfirmationDialogRequest(
                    title = stringResource(
                        R.string.platform_options_remove_confirm_title,
                        mediaTypeName,
                    ),
                    message = message,
                    confirmLabel = stringResource(
                        R.string.platform_options_remove_confirm_action,
                    ),
                    cancelLabel = stringResource(
                        R.string.platform_options_remove_confirm_keep,
                    ),
                    destructive = true,
                    onConfirm = {
                        soundManager.playSelectionSound()
                        view.performHapticFeedback(
                            HapticFeedbackConstants.CLOCK_TICK,
                        )
                        onRemoveMedia(removeTypeForConfirm)
                    },
                ),
                onDismiss = {
                    pendingRemoveConfirm.value = null
                },
            )
        }

        // ===== Scrape picker overlay =====
        // Rendered in-tree inside the flip-content scope.
        if (pickerOpen) {
            // pickerOpen is a plain Boolean fixed at construction, so the picker appears or
            // disappears only when the caller supplies a new instance. Apply and dismiss pass
            // straight through to the caller.
            PlatformMediaScrapePicker(
                state = mediaPickerState,
                onApply = onApplyScrapedMedia,
                onDismiss = onDismissMediaScrape,
            )
        }
    }
}

/** The media slot of [state] that [type] edits. */
private fun slotFor(state: PlatformOptionsUiState, type: PlatformMediaType): MediaSlotInfo = when (type) {
    // Same three-way mapping as the label lookup above. Each type reads its own slot from the UI
    // state snapshot.
    PlatformMediaType.BACKGROUND -> state.backgroundSlot
    PlatformMediaType.LOGO -> state.logoSlot
    PlatformMediaType.ICON -> state.iconSlot
}
