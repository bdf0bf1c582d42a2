/*
 * Scrolls an element into view whenever it or any descendant gains focus, by attaching a
 * bring-into-view requester and calling it from a focus-change listener.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.obnelia.launcher.ui.modifiers

import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.onFocusChanged
import kotlinx.coroutines.launch

fun Modifier.bringIntoViewOnChildFocus(): Modifier = composed {
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()

    this
        .bringIntoViewRequester(bringIntoViewRequester)
        .onFocusChanged { focusState ->
            if (focusState.hasFocus) {
                // bringIntoView suspends, so it runs in the remembered scope, which is cancelled
                // once this element leaves composition.
                coroutineScope.launch {
                    bringIntoViewRequester.bringIntoView()
                }
            }
        }
}
