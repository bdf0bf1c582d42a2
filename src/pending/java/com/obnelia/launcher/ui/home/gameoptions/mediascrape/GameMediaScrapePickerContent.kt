/*
 * Renders the media scrape picker's header from an object that is itself a composable function, so
 * it can be passed wherever a composable lambda is expected. Each composition reads the selected
 * category and passes it, together with a cached switch callback, to GameMediaScrapeHeader.
 */
package com.obnelia.launcher.ui.home.gameoptions.mediascrape

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.InputModeManager
import com.obnelia.launcher.audio.SoundManager

/**
 * The scrape picker's header content, with a remembered category switch.
 */
internal class GameMediaScrapePickerContent(
    private val state: GameMediaScrapePickerState,
    private val callbacks: GameMediaScrapeCallbacks,
    private val categoryPages: List<GameMediaRowCategory>,
    private val inputModeManager: InputModeManager,
    private val selectedCategory: MutableState<GameMediaRowCategory>,
    private val soundManager: SoundManager,
    private val defaultFocusRequester: FocusRequester,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the MutableState's value during composition subscribes this content, so setting
        // a new category recomposes it.
        val activeCategory = selectedCategory.value
        // remember keeps one lambda across recompositions and builds a new one only when the input
        // mode manager, the state holder or the sound manager instance changes.
        val onSelectCategory: (GameMediaRowCategory) -> Unit = remember(
            inputModeManager,
            selectedCategory,
            soundManager,
        ) {
            { category: GameMediaRowCategory ->
                switchCategory(inputModeManager, soundManager, selectedCategory, category)
            }
        }
        // defaultFocusRequester is attached to the selected tab, so requesting it moves focus
        // there.
        GameMediaScrapeHeader(
            state = state,
            callbacks = callbacks,
            pages = categoryPages,
            selectedCategory = activeCategory,
            onCategorySelected = onSelectCategory,
            selectedTabFocusRequester = defaultFocusRequester,
        )
    }
}
