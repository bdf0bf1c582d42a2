/*
 * Packs the arguments for opening the search overlay dropdown into a no-argument function object,
 * so callers can pass it wherever a plain () -> Unit callback is expected.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel

class SearchOverlayDropdownAction(
    val viewModel: SearchViewModel,
    val query: String,
    val dropdownState: GamepadDropdownHostState,
    val topChromePx: Float,
    val requester: FocusRequester,
    val onSelect: () -> Unit,
    val onCancel: () -> Unit,
    val placeholder: String,
) : Function0<Unit> {
    /**
     * Each call forwards the values captured at construction unchanged, so a later call still uses
     * the original query.
     */
    override fun invoke() {
        return showSearchOverlayDropdown(
            viewModel = viewModel,
            query = query,
            dropdownState = dropdownState,
            topChromePx = topChromePx,
            requester = requester,
            onSelect = onSelect,
            onCancel = onCancel,
            placeholder = placeholder,
        )
    }
}
