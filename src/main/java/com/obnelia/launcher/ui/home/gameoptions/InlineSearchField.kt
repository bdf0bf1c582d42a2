/*
 * Renders a one-line search box that keeps focus, editing and submission apart. Focus only changes
 * the border and icon colours. A tap release or a confirm key turns isEditing on, unlocks the text
 * and raises the soft keyboard. Typed text stays in the local fieldValue state, and it reaches
 * onSubmitQuery only when isEditing turns false, through the IME search action, a Back, Enter or B
 * key, or focus loss. Effects keyed on isEditing, isFocused and pendingFocusReclaim drive the
 * keyboard, the submission, overlay tracking and onEditingChanged, while findActivity unwraps the
 * Context to reach the window decor view used when reclaiming focus.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.HapticFeedbackConstants
import android.view.KeyEvent as AndroidKeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.overlay.LocalOverlayTextEditingTracker

/**
 * A compact inline search field for the game options screen.
 *
 * Behavior:
 * - Gaining focus does not open the keyboard.
 * - A tap or the center / Enter / A key starts editing and opens the keyboard.
 * - Typing updates local text but does NOT call the search callback.
 * - Search triggers only when editing stops: IME search action, Back / Enter / B keys,
 *   or focus loss.
 */
@Composable
fun InlineSearchField(
    query: String,
    onSubmitQuery: (String) -> Unit,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    onEditingChanged: (Boolean) -> Unit = {},
) {
    // The caret starts at the end, so query "zel" gives selection 3..3. remember has no key, so
    // later query changes reach this state only through the sync effect below.
    var fieldValue by remember {
        mutableStateOf(TextFieldValue(text = query, selection = TextRange(query.length)))
    }
    // True only from startEditing until a stop trigger; it gates onValueChange, readOnly and which
    // keys the preview handler maps.
    var isEditing by remember { mutableStateOf(false) }
    // Mirrors hasFocus from onFocusChanged, so it also stays true while a child of the field holds
    // focus.
    var isFocused by remember { mutableStateOf(false) }
    // Set by startEditing and cleared once the reclaim sequence in the editing effect has run.
    var pendingFocusReclaim by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val view = LocalView.current
    // Keyed on context so the wrapper walk is not repeated on every recomposition; it is null when
    // no Activity wraps the context.
    val activityWindowView = remember(context) {
        context.findActivity()?.window?.decorView
    }
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    val inputMethodManager = remember(context) {
        context.getSystemService(InputMethodManager::class.java)
    }
    // Passed to BasicTextField so the collector below sees the field's own press interactions.
    val interactionSource = remember { MutableInteractionSource() }

    // The early return keeps a second tap or key press from re-running the focus reclaim while
    // already editing. The caret moves to the end before isEditing flips, so the user types after
    // the last character.
    fun startEditing() {
        if (isEditing) return
        pendingFocusReclaim = true
        fieldValue = fieldValue.copy(selection = TextRange(fieldValue.text.length))
        isEditing = true
    }

    // Keep local text in sync when external query changes (e.g. cleared)
    LaunchedEffect(query) {
        // Skipped while editing, so an outside query change never overwrites text the user is
        // still typing.
        if (!isEditing && fieldValue.text != query) {
            fieldValue = TextFieldValue(text = query, selection = TextRange(query.length))
        }
    }

    // Request initial focus, retrying for a limited number of frames.
    LaunchedEffect(Unit) {
        // Two empty frames let layout settle before the first request. Up to 20 frame-spaced
        // attempts then follow until onFocusChanged reports focus; if all of them fail, the field
        // simply stays unfocused.
        repeat(2) { withFrameNanos { } }
        var attempts = 0
        while (!isFocused && attempts < 20) {
            safeRequestFocus(focusRequester)
            withFrameNanos { }
            attempts++
        }
    }

    // Keyed on both flags. Clearing pendingFocusReclaim inside the effect changes a key, so once
    // this run finishes the effect restarts and repeats the show calls without the reclaim steps.
    LaunchedEffect(isEditing, pendingFocusReclaim) {
        if (!isEditing) {
            // Every way of leaving edit mode ends up here, so the keyboard is always hidden when
            // editing stops.
            keyboardController?.hide()
            return@LaunchedEffect
        }

        if (pendingFocusReclaim) {
            // Focus is first pushed to the activity window and the host view, including in touch
            // mode. The Compose node is then requested, retrying for up to 20 frames until
            // safeRequestFocus returns true.
            activityWindowView?.requestFocus()
            activityWindowView?.requestFocusFromTouch()
            view.requestFocusFromTouch()
            view.requestFocus()
            repeat(2) { withFrameNanos { } }
            var attempts = 0
            while (attempts < 20 && !safeRequestFocus(focusRequester)) {
                withFrameNanos { }
                attempts++
            }
            // performClick and restartInput make the input method bind to the host view again
            // before the keyboard is asked to show.
            view.performClick()
            inputMethodManager?.restartInput(view)
            pendingFocusReclaim = false
        }

        // Both the Compose controller and the platform InputMethodManager are asked to show the
        // keyboard.
        keyboardController?.show()
        inputMethodManager?.showSoftInput(view, InputMethodManager.SHOW_FORCED)
    }

    LaunchedEffect(isFocused) {
        // Losing focus while editing ends editing, which in turn fires the keyboard-hide and
        // submit effects.
        if (!isFocused && isEditing) {
            isEditing = false
        }
    }

    LaunchedEffect(isEditing) {
        // This also runs at first composition with false, so the caller receives an initial value.
        onEditingChanged(isEditing)
    }

    val overlayEditTracker = LocalOverlayTextEditingTracker.current
    if (overlayEditTracker != null) {
        // Keyed on isEditing, so onEditStarted and onEditStopped come in pairs. Each start is
        // matched by a stop when editing ends, when the tracker changes or when the field leaves
        // composition. Outside editing, the empty onDispose reports nothing.
        DisposableEffect(overlayEditTracker, isEditing) {
            if (!isEditing) {
                onDispose { }
            } else {
                overlayEditTracker.onEditStarted()
                onDispose {
                    overlayEditTracker.onEditStopped()
                }
            }
        }
    }

    // Submit search only when editing STOPS — not on every keystroke.
    LaunchedEffect(isEditing) {
        // This also runs at first composition with isEditing false; fieldValue then equals query,
        // so nothing is submitted.
        if (!isEditing) {
            val currentText = fieldValue.text
            // The comparison ignores surrounding whitespace. "mario " against "mario" counts as no
            // change and is not submitted, while " luigi" against "mario" submits " luigi"
            // untrimmed.
            if (currentText.trim() != query.trim()) {
                onSubmitQuery(currentText)
            }
            // Only surrounding whitespace differs: restore the query text.
            else if (currentText != query) {
                fieldValue = fieldValue.copy(text = query, selection = TextRange(query.length))
            }
        }
    }

    // A press release (tap) starts editing.
    LaunchedEffect(interactionSource) {
        // Only the release counts, so a cancelled press, which emits Cancel rather than Release,
        // never starts editing.
        interactionSource.interactions.collect { interaction ->
            if (interaction is PressInteraction.Release) {
                startEditing()
            }
        }
    }

    val cornerRadius = dimensionResource(R.dimen.game_options_corner_radius_sm)
    val shape = RoundedCornerShape(cornerRadius)
    val textStyle = MaterialTheme.typography.labelSmall.copy(
        color = MaterialTheme.colorScheme.onSurface,
    )
    val focusedBorderWidth = dimensionResource(R.dimen.game_options_border_width)
    val unfocusedBorderWidth = dimensionResource(R.dimen.game_options_border_width_thin)
    val horizontalPadding = dimensionResource(R.dimen.game_options_inline_search_padding_horizontal)
    val verticalPadding = dimensionResource(R.dimen.game_options_inline_search_padding_vertical)
    val fieldHeight = dimensionResource(R.dimen.game_options_inline_search_height)
    val iconSize = dimensionResource(R.dimen.game_options_inline_search_icon_size)
    // A half-transparent surfaceVariant fill, drawn under the border in the decoration box.
    val fieldBackground = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    val searchQueryDescription = stringResource(R.string.game_options_search_query_open)
    val searchQueryHint = stringResource(R.string.game_options_search_query_hint)

    BasicTextField(
        value = fieldValue,
        onValueChange = { newValue ->
            // Only accept text changes while actively editing
            if (isEditing) {
                // Changes are dropped outside editing, a second guard besides readOnly.
                fieldValue = newValue
            }
        },
        modifier = modifier
            .height(fieldHeight)
            .semantics(mergeDescendants = false) {
                contentDescription = searchQueryDescription
            }
            .focusRequester(focusRequester)
            .onFocusChanged { focusState ->
                val isNowFocused = focusState.hasFocus
                // The haptic tick fires only on the unfocused-to-focused change, not on repeated
                // focus events while focus is already held.
                if (isNowFocused && !isFocused) {
                    // Fresh focus gained — haptic feedback
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                }
                isFocused = isNowFocused
            }
            .onPreviewKeyEvent { keyEvent ->
                if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // The native key code is read so gamepad codes such as BUTTON_A and BUTTON_B can
                // be matched alongside D-pad and keyboard keys.
                val keyCode = keyEvent.nativeKeyEvent.keyCode
                if (!isEditing) {
                    when (keyCode) {
                        // While not editing, up, left and right are consumed so focus cannot leave
                        // that way. Down is handed to the focus manager, and the result reports
                        // whether focus actually moved.
                        AndroidKeyEvent.KEYCODE_DPAD_UP,
                        AndroidKeyEvent.KEYCODE_DPAD_LEFT,
                        AndroidKeyEvent.KEYCODE_DPAD_RIGHT -> return@onPreviewKeyEvent true
                        AndroidKeyEvent.KEYCODE_DPAD_DOWN -> return@onPreviewKeyEvent focusManager.moveFocus(FocusDirection.Down)
                    }
                    // Enter starts editing here and stops it in the editing branch below, so the
                    // same key toggles the mode.
                    if (
                        keyCode == AndroidKeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == AndroidKeyEvent.KEYCODE_ENTER ||
                        keyCode == AndroidKeyEvent.KEYCODE_BUTTON_A
                    ) {
                        startEditing()
                        return@onPreviewKeyEvent true
                    }
                } else if (
                    keyCode == AndroidKeyEvent.KEYCODE_BACK ||
                    keyCode == AndroidKeyEvent.KEYCODE_ENTER ||
                    keyCode == AndroidKeyEvent.KEYCODE_BUTTON_B ||
                    keyCode == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
                ) {
                    // Back, Enter, B and numpad Enter end editing and are consumed; any other key,
                    // including D-pad center, goes on to the text field.
                    isEditing = false
                    return@onPreviewKeyEvent true
                }
                // Any key-down not matched above reaches the text field and its parents
                // unconsumed.
                false
            },
        singleLine = true,
        readOnly = !isEditing,
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(
            onSearch = {
                isEditing = false
            }
        ),
        interactionSource = interactionSource,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
        decorationBox = { innerTextField ->
            val borderWidth = if (isFocused) focusedBorderWidth else unfocusedBorderWidth
            val borderColor = if (isFocused) {
                // The border follows focus, not editing, so a focused but idle field already shows
                // the thicker primary border.
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(fieldHeight)
                    .background(fieldBackground, shape)
                    .border(
                        width = borderWidth,
                        color = borderColor,
                        shape = shape,
                    )
                    .padding(
                        horizontal = horizontalPadding,
                        vertical = verticalPadding,
                    ),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(
                    dimensionResource(R.dimen.game_options_spacing_xs),
                ),
            ) {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = null,
                    modifier = Modifier.size(iconSize),
                    tint = if (isFocused) {
                        // The icon tint follows the same focus rule as the border.
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
                // The weighted Box takes the width left after the icon and the spacing.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The hint shows whenever the text is empty, also while editing, and is drawn
                    // beneath the inner text field in the same Box.
                    if (fieldValue.text.isEmpty()) {
                        Text(
                            text = searchQueryHint,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = textStyle,
                        )
                    }
                    // The inner text field sits in its own full-width box so it overlays the hint
                    // from the start edge.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        innerTextField()
                    }
                }
            }
        },
    )
}

/**
 * Walks the baseContext chain of wrappers until it meets an Activity. It returns null for a
 * context that is not a ContextWrapper or for a chain with no Activity.
 */
fun Context.findActivity(): Activity? {
    var current = this
    while (current is ContextWrapper) {
        if (current is Activity) {
            return current
        }
        current = current.baseContext
    }
    return null
}
