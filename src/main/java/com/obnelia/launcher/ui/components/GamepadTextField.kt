/*
 * Wraps a Material outlined text field so that a gamepad can move focus over it and only edit
 * after an explicit confirm. Whether the field is editing lives in a GamepadTextFieldState that
 * the host can share. Taps, confirm keys, B, Back and IME actions move that state in or out of
 * editing. Effects keyed on that state and on focus then show or hide the soft keyboard and notify
 * an overlay tracker when one is provided. Losing focus or becoming disabled always ends editing.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.obnelia.launcher.ui.components

import android.view.KeyEvent
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.VisualTransformation
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.overlay.LocalOverlayTextEditingTracker

/**
 * Creates a [GamepadTextFieldState] remembered across recompositions.
 */
@Composable
fun rememberGamepadTextFieldState(): GamepadTextFieldState {
    // Keyless remember, so each call site keeps one state instance for as long as it stays in
    // composition.
    return androidx.compose.runtime.remember { GamepadTextFieldState() }
}

/**
 * Outlined text field optimised for gamepad interaction.
 *
 * Default behaviour when gamepad is the active input:
 * - DPAD focus navigation works normally while the text field is not in edit mode.
 * - A/Enter press enters edit mode; while in edit mode the text field owns the
 *   DPAD for cursor movement.
 * - B, Back, or Enter with [ImeAction.Done] (or any action other than Next,
 *   Previous and Default) exits edit mode; with [ImeAction.Default] Enter exits
 *   edit mode only on a single-line field.
 * - Enter with [ImeAction.Next] moves focus down; [ImeAction.Previous] moves
 *   focus up; multi-line fields with [ImeAction.Default] insert newlines as
 *   expected.
 *
 * @param value text shown in the field
 * @param onValueChange invoked when the user types into the field while in edit mode
 * @param modifier applied to the underlying text field
 * @param state explicit edit-mode state shared with the host
 * @param maxLines maximum number of visible lines on a multi-line field
 */
@Suppress("DEPRECATION")
@Composable
fun GamepadOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    state: GamepadTextFieldState = rememberGamepadTextFieldState(),
    enabled: Boolean = true,
    label: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    supportingText: (@Composable () -> Unit)? = null,
    isError: Boolean = false,
    singleLine: Boolean = false,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE,
    minLines: Int = 1,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    textStyle: TextStyle = LocalTextStyle.current,
    colors: TextFieldColors? = null,
    shape: Shape? = null,
    contentPadding: PaddingValues? = null
) {
    val keyboard = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    // Written only by onFocusChanged below, and read by the focus-loss effect and the semantics
    // block.
    val isFocused = remember { mutableStateOf(false) }
    // Shared by the text field, the tap collector and the decoration box, so press interactions
    // and visuals come from one source.
    val interactionSource = remember { MutableInteractionSource() }
    val focusRequester = remember { FocusRequester() }

    val binding = state
    // stringResource is composable, so both labels are resolved here; the semantics lambda below
    // is not composable and can only read the captured strings.
    val pressToEdit = androidx.compose.ui.res.stringResource(R.string.cd_text_field_press_to_edit)
    val editing = androidx.compose.ui.res.stringResource(R.string.cd_text_field_editing)

    // Drive the IME based on edit mode.
    LaunchedEffect(binding.isEditing, enabled) {
        // Disabling a field while it is editing leaves edit mode first, and the keyboard is then
        // hidden in the same pass.
        if (!enabled && binding.isEditing) {
            binding.exitEditMode()
        }

        if (binding.isEditing && enabled) {
            // The controller can be null, so show and hide become no-ops when there is none.
            keyboard?.show()
        } else {
            keyboard?.hide()
        }
    }

    // Exit edit mode when focus leaves the field.
    LaunchedEffect(isFocused.value) {
        // Runs on every focus change, including the first composition while isFocused is still
        // false.
        if (!isFocused.value && binding.isEditing) {
            binding.exitEditMode()
        }
    }

    // Tell the overlay (if any) that a text field is being edited.
    // No-op outside of an overlay host.
    val tracker = LocalOverlayTextEditingTracker.current
    // With no tracker the effect is never composed, so no start or stop callbacks happen at all.
    if (tracker != null) {
        @Suppress("DEPRECATION")
        DisposableEffect(tracker, binding.isEditing) {
            if (binding.isEditing) {
                tracker.onEditStarted()

                onDispose {
                    tracker.onEditStopped()
                }
            } else {
                // Switching from not editing to editing disposes this branch, so the empty body
                // avoids a stop callback without a matching start.
                onDispose { }
            }
        }
    }

    // For example, singleLine with Default becomes Done, multi-line with Default stays Default,
    // and an explicit Search is kept.
    val effectiveImeAction = when {
        keyboardOptions.imeAction != ImeAction.Default -> keyboardOptions.imeAction
        singleLine -> ImeAction.Done
        else -> ImeAction.Default
    }

    // The IME button and the Enter handling below both use the same resolved action.
    val effectiveKeyboardOptions = keyboardOptions.copy(imeAction = effectiveImeAction)

    // Tap on the field enters edit mode and opens the IME.
    LaunchedEffect(interactionSource, enabled) {
        // The collector runs until interactionSource or enabled changes. Each tap Release on an
        // enabled field that is not editing starts editing.
        interactionSource.interactions.collect { interaction ->
            if (
                interaction is androidx.compose.foundation.interaction.PressInteraction.Release
                && !binding.isEditing
                && enabled
            ) {
                // Focus is requested before editing starts, so the focus-loss effect can end the
                // edit once focus later leaves.
                focusRequester.safeRequestFocus()
                binding.enterEditMode()
            }
        }
    }

    // Exits edit mode and does nothing if the field is not editing, so repeated calls are
    // harmless.
    fun performIme() {
        if (binding.isEditing) {
            binding.exitEditMode()
        }
    }

    // Typing is ignored unless the field is in edit mode.
    val guardedValueChange: (String) -> Unit = { newValue ->
        if (binding.isEditing) {
            // Edits are already blocked by readOnly, and this guard also drops any value change
            // that arrives outside edit mode.
            onValueChange(newValue)
        }
    }

    // Next and Previous only move focus. Editing then ends through the focus-loss effect, and if
    // no target exists the field stays in edit mode.
    val keyboardActions = KeyboardActions(
        onDone = { performIme() },
        onGo = { performIme() },
        onNext = { focusManager.moveFocus(FocusDirection.Down) },
        onPrevious = { focusManager.moveFocus(FocusDirection.Up) },
        onSearch = { performIme() },
        onSend = { performIme() }
    )

    // A null colors or shape falls back to the standard outlined defaults.
    val resolvedColors = colors ?: OutlinedTextFieldDefaults.colors()
    val resolvedShape = shape ?: OutlinedTextFieldDefaults.shape

    // Preview key handling sees keys before the text field does, so returning true keeps a key
    // away from the field and false lets the field handle it.
    val inputModifier = modifier
        .focusRequester(focusRequester)
        .onFocusChanged { focusState ->
            isFocused.value = focusState.isFocused
        }
        .onPreviewKeyEvent { keyEvent ->
            if (!enabled) return@onPreviewKeyEvent false

            val native = keyEvent.nativeKeyEvent

            // Only key-down events are handled; key-up and other types pass through untouched.
            if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false

            val keyCode = native.keyCode

            when {
                // While not editing, DPAD keys move focus explicitly instead of moving the text
                // cursor.
                !binding.isEditing -> {
                    val movedFocus = when (keyCode) {
                        KeyEvent.KEYCODE_DPAD_UP -> focusManager.moveFocus(FocusDirection.Up)
                        KeyEvent.KEYCODE_DPAD_DOWN -> focusManager.moveFocus(FocusDirection.Down)
                        KeyEvent.KEYCODE_DPAD_LEFT -> focusManager.moveFocus(FocusDirection.Left)
                        KeyEvent.KEYCODE_DPAD_RIGHT -> focusManager.moveFocus(FocusDirection.Right)
                        else -> false
                    }

                    when {
                        // If moveFocus finds no target, the DPAD key falls through to the else
                        // branch and is passed on.
                        movedFocus -> true
                        keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                            keyCode == KeyEvent.KEYCODE_ENTER ||
                            keyCode == KeyEvent.KEYCODE_BUTTON_A ||
                            keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                            // Focus is requested before editing starts, for the same reason as
                            // with a tap.
                            focusRequester.safeRequestFocus()

                            binding.enterEditMode()

                            true
                        }

                        else -> false
                    }
                }

                // Reached only while editing, because the first branch handles all non-editing
                // keys. Back is consumed, so it leaves edit mode instead of navigating away.
                keyCode == KeyEvent.KEYCODE_BACK -> {
                    performIme()

                    true
                }

                keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    when {
                        // Returns the result of moveFocus. With no field below, Enter goes on to
                        // the text field.
                        effectiveImeAction == ImeAction.Next -> {
                            focusManager.moveFocus(FocusDirection.Down)
                        }

                        effectiveImeAction == ImeAction.Previous -> {
                            focusManager.moveFocus(FocusDirection.Up)
                        }

                        // A single-line field with Default leaves edit mode. A multi-line field
                        // returns false so the text field inserts a newline.
                        effectiveImeAction == ImeAction.Default -> {
                            if (singleLine) {
                                performIme()

                                true
                            } else {
                                false
                            }
                        }

                        else -> {
                            // Covers Done, Go, Search, Send and any other action: Enter ends
                            // editing and is consumed.
                            performIme()

                            true
                        }
                    }
                }

                // B always leaves edit mode while editing and is consumed.
                keyCode == KeyEvent.KEYCODE_BUTTON_B -> {
                    performIme()

                    true
                }

                else -> false
            }
        }
        .semantics(mergeDescendants = false) {
            // A focused field that is not editing is announced as press-to-edit. An unfocused,
            // non-editing field gets no state description.
            if (binding.isEditing) {
                stateDescription = editing
            } else if (isFocused.value) {
                stateDescription = pressToEdit
            }
        }

    // A null contentPadding uses the stock outlined field. Any padding switches to BasicTextField,
    // because its decoration box accepts padding.
    if (contentPadding == null) {
        OutlinedTextField(
            value = value,
            onValueChange = guardedValueChange,
            modifier = inputModifier,
            enabled = enabled,
            readOnly = !binding.isEditing,
            textStyle = textStyle,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            supportingText = supportingText,
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = effectiveKeyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            interactionSource = interactionSource,
            shape = resolvedShape,
            colors = resolvedColors
        )
    } else {
        // BasicTextField applies no theme colour by itself, so an unspecified text colour becomes
        // onSurface and an explicit colour is kept.
        val finalTextStyle = if (textStyle.color != Color.Unspecified) {
            textStyle
        } else {
            textStyle.copy(color = MaterialTheme.colorScheme.onSurface)
        }

        // Gets the same readOnly guard, keyboard wiring, interaction source and resolved colours
        // and shape as the stock branch. Only the padding and the explicit cursor colour differ.
        BasicTextField(
            value = value,
            onValueChange = guardedValueChange,
            modifier = inputModifier,
            enabled = enabled,
            readOnly = !binding.isEditing,
            textStyle = finalTextStyle,
            keyboardOptions = effectiveKeyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLines,
            minLines = minLines,
            visualTransformation = visualTransformation,
            interactionSource = interactionSource,
            cursorBrush = androidx.compose.ui.graphics.SolidColor(
                MaterialTheme.colorScheme.primary
            ),
            decorationBox = { innerTextField ->
                OutlinedTextFieldDefaults.DecorationBox(
                    value = value,
                    innerTextField = innerTextField,
                    enabled = enabled,
                    singleLine = singleLine,
                    visualTransformation = visualTransformation,
                    interactionSource = interactionSource,
                    isError = isError,
                    label = label,
                    placeholder = placeholder,
                    leadingIcon = leadingIcon,
                    trailingIcon = trailingIcon,
                    supportingText = supportingText,
                    contentPadding = contentPadding,
                    colors = resolvedColors,
                    container = {
                        OutlinedTextFieldDefaults.Container(
                            enabled = enabled,
                            isError = isError,
                            interactionSource = interactionSource,
                            colors = resolvedColors,
                            shape = resolvedShape
                        )
                    }
                )
            }
        )
    }
}
