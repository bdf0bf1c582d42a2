/*
 * Shows the editable display-name field as a lazy list item, writing each edit straight back into
 * the caller's MutableState. It also requests focus for that field once, when the item enters
 * composition.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus

@Composable
fun LazyItemScope.DisplayNameItem(
    displayNameFocusRequester: FocusRequester,
    displayName: MutableState<String>
) {
    // Wait one frame so the field is attached before requesting focus
    LaunchedEffect(key1 = Unit) {
        withFrameNanos {}
        safeRequestFocus(displayNameFocusRequester)
    }

    // The same FocusRequester passed to the effect is attached here, which gives the focus request
    // its target.
    DisplayNameField(
        value = displayName.value,
        onValueChange = { displayName.value = it },
        modifier = Modifier.focusRequester(displayNameFocusRequester)
    )
}
