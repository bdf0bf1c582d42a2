/*
 * Stores the list's first visible item index and the scroll offset within that item in the view
 * model when the enclosing effect is disposed.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.DisposableEffectResult
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel

internal class ScrollPositionDisposable(
    private val viewModel: SearchViewModel,
    private val listState: LazyListState,
) : DisposableEffectResult {

    override fun dispose() {
        viewModel.saveScrollPosition(
            listState.firstVisibleItemIndex,
            listState.firstVisibleItemScrollOffset,
        )
    }
}
