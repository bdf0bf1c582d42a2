/*
 * Decides for each key event whether an X or Y press is consumed and which picker callback runs.
 * The blocking flag and focused-card values are fixed when the handler is built. Copy mode and the
 * active selection are read from state on every press. All other keys return false and pass
 * through unhandled.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

import com.obnelia.launcher.domain.theme.OverlayLibraryOption

/**
 * Handles X (adjust the current target unless in copy mode) and Y (delete the focused custom
 * or library card, or clear the overlay) on the first key-down of a press.
 */
internal class OverlayPickerKeyHandler(
    private val quickKeysBlocked: Boolean,
    private val currentAdjustTarget: () -> PickerAdjustTarget,
    private val performAdjust: () -> Unit,
    private val customCardFocused: Boolean,
    private val focusedLibraryOption: OverlayLibraryOption?,
    private val requestCustomDelete: () -> Unit,
    private val requestLibraryDelete: (OverlayLibraryOption) -> Unit,
    private val clearToNoOverlay: () -> Unit,
    private val copyModeState: MutableState<Boolean>,
    private val activeState: MutableState<PickerActive?>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types return false, so they reach other handlers.
        if (event.type != KeyEventType.KeyDown) return false
        // A held button sends repeats with a nonzero count, and ignoring them keeps each press to
        // one adjust or delete.
        if (event.nativeKeyEvent.repeatCount != 0) return false
        if (quickKeysBlocked) return false
        when (event.nativeKeyEvent.keyCode) {
            android.view.KeyEvent.KEYCODE_BUTTON_X -> {
                if (!copyModeState.value && currentAdjustTarget() != PickerAdjustTarget.None) {
                    performAdjust()
                }
                // X is consumed even when no adjust runs, for example in copy mode or with target
                // None.
                return true
            }
            android.view.KeyEvent.KEYCODE_BUTTON_Y -> {
                when (
                    resolveOverlayPickerYAction(
                        copyModeState.value,
                        customCardFocused,
                        focusedLibraryOption != null,
                        activeState.value != null,
                    )
                ) {
                    OverlayPickerYAction.None -> Unit
                    OverlayPickerYAction.ClearOverlay -> clearToNoOverlay()
                    OverlayPickerYAction.DeleteCustom -> requestCustomDelete()
                    OverlayPickerYAction.DeleteLibrary -> {
                        // This is checked for null again because the resolver only saw a Boolean;
                        // if the option is null, Y does nothing but is still consumed.
                        val focusedOption = focusedLibraryOption
                        if (focusedOption != null) requestLibraryDelete(focusedOption)
                    }
                }
                return true
            }
        }
        return false
    }

}
