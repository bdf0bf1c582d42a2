/*
 * Shows a search panel over the home screen, driven by the uiState that SearchViewModel exposes
 * and passed, together with the focus requesters, list state, dropdown state and click callbacks,
 * into SearchOverlayContent inside a GamepadOverlayShell. Three effects handle focus: one
 * re-anchors after query, filter or sort changes, one calls the ViewModel's open hook and restores
 * scroll, and one restores keyboard focus after the panel loses it. When the overlay leaves the
 * composition, saveSearchState stores its state, so a later open with preserveStateOnOpen can
 * bring back the focused index and scroll position. The dropdown host is composed after the shell
 * so that it draws above it.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GamepadDropdownInTreeOverlay
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.rememberGamepadDropdownHostState
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.OverlayTextEditingTracker
import com.obnelia.launcher.ui.overlay.SlideEdge
import com.obnelia.launcher.ui.overlay.overlayPanelWidth
import kotlinx.coroutines.delay

// Search panel overlay: holds the focus requesters and panel state, runs the effects
// that manage focus, scrolling and input mode, and builds the overlay shell.
@Composable
fun SearchOverlay(
    onLaunchGame: (GameTile) -> Unit,
    onOpenGameOptions: (GameTile) -> Unit,
    onDismiss: () -> Unit,
    preserveStateOnOpen: Boolean = false,
    initiallyTouched: Boolean = false,
    tracker: OverlayTextEditingTracker? = null,
    viewModel: SearchViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    val soundManager = LocalSoundManager.current

    val searchFocusRequester = remember { FocusRequester() }
    val firstItemFocusRequester = remember { FocusRequester() }
    val savedFocusRequester = remember { FocusRequester() }
    // Computed once inside remember, so later recompositions with a different preserveStateOnOpen
    // do not change it; -1 means there is no saved row, and the value decides which requester the
    // shell focuses first.
    val initialFocusIndex = remember { if (preserveStateOnOpen) viewModel.savedFocusedIndex else -1 }
    var focusedIndex by remember { mutableStateOf(initialFocusIndex) }
    // Effects below treat a count above zero as meaning the first result row is present, and only
    // then ask it for focus.
    var firstItemPresenceCount by remember { mutableStateOf(0) }
    var isPanelFocused by remember { mutableStateOf(false) }
    var isResultsAreaFocused by remember { mutableStateOf(false) }
    // Starts from initiallyTouched; when true, every focus fallback below targets the search field
    // instead of the first result row.
    var lastInputModeIsTouch by remember { mutableStateOf(initiallyTouched) }

    val searchListState = rememberLazyListState()
    val dropdownState = rememberGamepadDropdownHostState()
    // Kept in remember so the same cache lives for the whole time the overlay is shown.
    val painterCache = remember { OverlayPainterCache() }

    // A query, filter or sort change snaps the list back to the top and, if the user
    // was in the results, moves focus to match the new list.
    LaunchedEffect(state.query, state.filters, state.sort, state.sortDescending) {
        // Skips the scroll when the list is already at index 0 with offset 0, so an unchanged list
        // is not scrolled again.
        if (searchListState.firstVisibleItemIndex > 0 || searchListState.firstVisibleItemScrollOffset > 0) {
            searchListState.scrollToItem(0)
        }
        // Keyboard mode re-anchors on the first row; touch mode goes back to the search field.
        if (isResultsAreaFocused) {
            if (!lastInputModeIsTouch && firstItemPresenceCount > 0) {
                safeRequestFocus(firstItemFocusRequester)
            } else if (lastInputModeIsTouch) {
                safeRequestFocus(searchFocusRequester)
            }
        }
    }

    // Initial open: runs once when the composition enters.
    LaunchedEffect(Unit) {
        // requestFocus is the inverse of preserveStateOnOpen: a fresh open asks for focus, while a
        // restored open relies on savedFocusRequester instead.
        viewModel.onOpened(requestFocus = !preserveStateOnOpen)
        // Restore the scroll position of the last open.
        if (preserveStateOnOpen && viewModel.savedScrollIndex > 0) {
            // Only runs for a saved index above 0, so a saved index 0 with a non-zero offset is
            // not restored; a saved index 5 with offset 30 scrolls to item 5 shifted by 30 px.
            searchListState.scrollToItem(viewModel.savedScrollIndex, viewModel.savedScrollOffset)
        }
    }

    // On exit persist the search state and scroll position to the ViewModel.
    DisposableEffect(Unit) {
        // onDispose runs when SearchOverlay leaves the composition, after its coroutine effects
        // are cancelled.
        onDispose { saveSearchState(viewModel, searchListState) }
    }

    val inputModeManager = LocalInputModeManager.current
    // Read during composition so that it can key the effect below, which then restarts whenever
    // dropdown visibility flips.
    val dropdownVisible = dropdownState.isVisible

    // Keyboard-mode focus restore: once the panel has lost focus and no dropdown is open,
    // wait briefly, switch to keyboard input mode and put focus back on the first row,
    // or on the search field when that is not possible.
    LaunchedEffect(isPanelFocused, dropdownVisible) {
        if (isPanelFocused || dropdownVisible) return@LaunchedEffect
        // If either key changes within these 120 ms, the coroutine is cancelled and no focus
        // moves, so brief focus hops inside the panel do nothing.
        delay(120)
        // Checks again after the delay, reading dropdownState.isVisible live rather than the
        // captured dropdownVisible.
        if (!isPanelFocused && !dropdownState.isVisible) {
            inputModeManager.requestInputMode(InputMode.Keyboard)
            if (!lastInputModeIsTouch && firstItemPresenceCount > 0) {
                // safeRequestFocus returns whether the request succeeded, and a failed first-row
                // request falls back to the search field.
                if (!safeRequestFocus(firstItemFocusRequester)) safeRequestFocus(searchFocusRequester)
            } else {
                safeRequestFocus(searchFocusRequester)
            }
        }
    }

    // These lambdas are rebuilt on each recomposition, so they always capture the latest state.
    val onActionClick = { onActionPressed(soundManager, viewModel, state) }
    val onFavoritesClick = { soundManager.play(SoundEvent.TabSwitch); viewModel.onFavoritesOnlyToggled() }
    val onIndexClick = { index: Int -> onIndexSelected(soundManager, viewModel, state, index) }
    // Theme tokens read from the composable context for the overlay content below.
    val contentPadding = dimensionResource(R.dimen.search_overlay_content_padding)
    // Dim colour is onSurface at 12% alpha.
    val dim = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.12f)
    // A restored open with a saved row focuses savedFocusRequester first and skips the animation,
    // while a fresh open focuses the search field and slides in from the top edge.
    GamepadOverlayShell(
        onDismiss = onDismiss,
        initialFocusRequester = if (initialFocusIndex >= 0) savedFocusRequester else searchFocusRequester,
        screenAnimation =
            if (preserveStateOnOpen) OverlayAnimation.None else
            OverlayAnimation.SlideFromEdge(SlideEdge.Top),
        contentAlignment = Alignment.TopCenter,
        modifier = run {
            // Vertical padding comes first, then the panel width from overlayPanelWidth with
            // factor 0.92 and the large-panel max width, then fillMaxHeight.
            val m = Modifier.padding(
                top = dimensionResource(R.dimen.search_overlay_top_padding),
                bottom = dimensionResource(R.dimen.search_overlay_bottom_padding)
            )
            val widthFactor = 0.92f
            val maxWidth = dimensionResource(R.dimen.overlay_window_large_panel_max_width)
            val widthModifier = m.overlayPanelWidth(widthFactor, maxWidth)
            widthModifier
        }.fillMaxHeight(),
        shape = dimensionResource(R.dimen.search_overlay_corner_radius),
        allowContentShadedInTouch = true,
        variant = OverlaySurfaceVariant.LargePanel,
        tracker = tracker
    ) {
        // All panel state is passed down as plain values and requesters, so this composable keeps
        // ownership of the focus and scroll state that the effects above act on.
        SearchOverlayContent(
            onActionClick = onActionClick,
            onFavoritesClick = onFavoritesClick,
            onIndexClick = onIndexClick,
            isPanelFocused = isPanelFocused,
            lastInputModeIsTouch = lastInputModeIsTouch,
            viewModel = viewModel,
            searchFocusRequester = searchFocusRequester,
            dim = dim,
            dropdownState = dropdownState,
            contentPadding = contentPadding,
            state = state,
            soundManager = soundManager,
            itemLaunch = onLaunchGame,
            itemOpenOptions = onOpenGameOptions,
            firstItemFocusRequester = firstItemFocusRequester,
            firstItemPresenceCount = firstItemPresenceCount,
            searchListState = searchListState,
            isResultsAreaFocused = isResultsAreaFocused,
            painterCache = painterCache,
            initialFocusIndex = initialFocusIndex,
            savedFocusRequester = savedFocusRequester,
            focusedIndex = focusedIndex
        )
    }
    // Dropdown overlay, drawn on top of the panel.
    GamepadDropdownInTreeOverlay(dropdownState)
}
