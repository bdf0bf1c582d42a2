/*
 * Renders the display-name field as one lazy-list item, reading and writing a MutableState owned
 * by the caller. Attaching the caller's FocusRequester lets outside code move focus to this field.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

/** Display name field */
internal class CustomPlatformFormItem2(
    private val displayNameFocusRequester: FocusRequester,
    private val displayNameState: MutableState<String>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Reading value here subscribes this item to the state, so each edit recomposes the field
        // with the new text.
        val displayName = displayNameState.value
        // Writes go straight into the shared state, with no trimming or validation.
        val onDisplayNameChange: (String) -> Unit = remember {
            { displayNameState.value = it }
        }
        DisplayNameField(
            value = displayName,
            onValueChange = onDisplayNameChange,
            modifier = Modifier.focusRequester(displayNameFocusRequester),
        )
    }
}
