/*
 * Requests focus on the given requester when an emitted page index passes shouldFocusContainer for
 * the widget list; pageFocusEffect feeds it the pager's pages.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import kotlinx.coroutines.flow.FlowCollector

internal class FocusContainerCollector(
    private val focusRequester: FocusRequester,
    private val widgets: List<SecondaryWidget>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (shouldFocusContainer(widgets, value)) {
            focusRequester.requestFocus()
        }
    }
}
