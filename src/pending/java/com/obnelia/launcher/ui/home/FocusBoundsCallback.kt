/*
 * Wraps the arguments of onItemFocusBounds in an object that is itself a function of an item index
 * and its bounds Rect, so it can be handed over wherever such a callback is expected.
 */
package com.obnelia.launcher.ui.home

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.audio.SoundManager

private class FocusBoundsCallback(
    private val enabled: Boolean,
    private val games: List<GameTile>,
    private val actions: HomeActions,
    private val screenState: HomeScreenState,
    private val browsingLevel: BrowsingLevel,
    private val settingsState: SettingsUiState,
    private val soundManager: SoundManager,
    private val focusRequester: FocusRequester,
    private val view: View,
    private val pressedState: MutableState<Boolean>,
    private val optionsState: MutableState<Boolean>,
    private val indexState: MutableState<Int>
) : (Int, Rect) -> Unit {
    /**
     * Forwards the stored values unchanged, then the index and bounds it receives. The
     * MutableState holders stay shared with whoever built this object, so any change made through
     * them is visible to that caller.
     */
    override fun invoke(index: Int, bounds: Rect) {
        onItemFocusBounds(
            enabled,
            games,
            actions,
            screenState,
            browsingLevel,
            settingsState,
            soundManager,
            focusRequester,
            view,
            pressedState,
            optionsState,
            indexState,
            index,
            bounds
        )
    }
}
