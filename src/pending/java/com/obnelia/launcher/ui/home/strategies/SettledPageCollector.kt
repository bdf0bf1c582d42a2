/*
 * Turns each settled pager page into a game selection: the emitted display index is mapped to an
 * original game index using the reversed-direction state, then a guard weighs the
 * programmatic-scroll and user-drag flags against the current active index. Only an adopted page
 * clears the drag flag and reaches onGameSelected.
 */
package com.obnelia.launcher.ui.home.strategies

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obnelia.launcher.ui.home.GameTile
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector for settled pager page changes.
 *
 * Processes page selection, handles user-drag guards, and delegates to onGameSelected.
 */
internal class SettledPageCollector(
    private val onGameSelected: (Int) -> Unit,
    private val games: List<GameTile>,
    private val currentUseReversed: State<Boolean>,
    private val isProgrammaticScroll: MutableState<Boolean>,
    private val userDragged: MutableState<Boolean>,
    private val currentActiveIndex: State<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val displayIndex = value
        val originalIndex = FlexibleCarouselViewStrategy.toOriginalIndex(
            games,
            currentUseReversed,
            displayIndex,
        )
        val shouldAdopt = shouldAdoptSettledPage(
            isProgrammaticScroll.value,
            userDragged.value,
            originalIndex,
            currentActiveIndex.value,
        )
        if (shouldAdopt) {
            // A rejected page leaves the drag flag as it was; only adoption resets it.
            userDragged.value = false
            onGameSelected(originalIndex)
        }
    }
}
