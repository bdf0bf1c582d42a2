/*
 * Holds the styling and animation constants of the search overlay, its fixed list of sort choices,
 * a scrollbar-drawing modifier for the result list and a key filter. currentSortOption maps a
 * SearchSort and a direction to one entry of SORT_OPTIONS. searchListScrollbar reads a
 * LazyListState during drawing, so the thumb follows each scroll frame. filterKeyForSearchOverlay
 * tells other key-downs apart from the navigation and gamepad keys it lists.
 */
package com.obnelia.launcher.ui.home.search

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.domain.usecase.SearchSort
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.res.dimensionResource
import androidx.hilt.navigation.compose.hiltViewModel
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
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.modifiers.detachedFocusRingInset
import com.obnelia.launcher.ui.modifiers.edgeFocusInsetScroll
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.ui.home.GamepadDropdownAlignment
import com.obnelia.launcher.ui.home.GamepadDropdownConfig
import com.obnelia.launcher.ui.home.GamepadDropdownOption
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.boundsInRoot
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveClick
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.draw.clip
import android.text.format.DateUtils
import android.view.KeyEvent
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.obnelia.launcher.domain.usecase.GameSearchRanker
import com.obnelia.launcher.ui.modifiers.gamepadConfirmClick
import com.obnelia.launcher.ui.modifiers.soundFocus
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalHapticFeedback
import kotlinx.coroutines.launch
import kotlin.math.PI
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.filled.VideogameAsset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.request.ImageRequest
import com.obnelia.launcher.ui.home.CoverDecodeSize
import com.obnelia.launcher.ui.home.coverMemoryCacheKey
import com.obnelia.launcher.ui.home.effectiveTileAspect
import com.obnelia.launcher.ui.home.rememberOverlayRenderState
import com.obnelia.launcher.ui.home.resolveOverlayPainter
import com.obnelia.launcher.ui.image.AnimatedAsyncImage
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.filled.Search
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.designsystem.adaptive.ContainerWidthDefaults
import com.obnelia.launcher.ui.overlay.OverlayHint
import com.obnelia.launcher.ui.overlay.OverlayHintFooter
import com.obnelia.launcher.ui.overlay.OverlayHintPriority
import com.obnelia.launcher.ui.overlay.OverlayHintSide

// Proportions.
private const val PANEL_WIDTH_FRACTION = 0.92f

/**
 * Alpha values, each a fraction from 0 to 1.
 */
private const val MUTED_TEXT_ALPHA = 0.6f
private const val COVER_PLACEHOLDER_ALPHA = 0.4f
private const val DIVIDER_ALPHA = 0.12f
private const val EMPTY_STATE_ICON_ALPHA = 0.3f
private const val GENRE_UNAVAILABLE_ALPHA = 0.4f
private const val ROW_FOCUS_HIGHLIGHT_ALPHA = 0.16f
private const val ROW_PRESS_HIGHLIGHT_ALPHA = 0.26f
// Container tint of the search field while it is focused.
private const val FIELD_FOCUS_CONTAINER_ALPHA = 0.05f
private const val FOCUS_RESTORE_SETTLE_MS = 120L
private const val SCROLLBAR_IDLE_ALPHA = 0.18f
private const val SCROLLBAR_ACTIVE_ALPHA = 0.45f

// Favorite-star "pop" on an off -> on flip.
private const val FAVORITE_POP_SCALE = 1.35f
private const val FAVORITE_POP_UP_MS = 110

// Favorite-star dip on an on -> off flip.
private const val UNFAVORITE_DIP_SCALE = 0.8f
private const val UNFAVORITE_DIP_MS = 80

private const val GENRE_BADGE_TEXT_ALPHA = 0.85f
private const val GENRE_BADGE_BACKGROUND_ALPHA = 0.12f

// Sparkle burst around the favorite star.
private const val SPARKLE_BURST_MS = 460
private const val SPARKLE_COUNT = 8

private const val SPARKLE_START_RADIUS_FRACTION = 0.45f
private const val SPARKLE_DOT_RADIUS_FRACTION = 0.09f
private const val SPARKLE_SHRINK = 0.65f

private const val SPARKLE_INNER_RING_FRACTION = 0.74f

// Relevance has no direction, so it matches regardless of [descending].
private fun currentSortOption(sort: SearchSort, descending: Boolean): SortOption =
    SORT_OPTIONS.first { it.sort == sort && (sort == SearchSort.Relevance || it.descending == descending) }

/**
 * Relevance has one entry, while Title, RecentlyPlayed and ReleaseDate each have one per
 * direction, so currentSortOption finds a match for these sorts with either direction; any other
 * SearchSort value makes its first call throw NoSuchElementException.
 */
private val SORT_OPTIONS = listOf(
    SortOption(SearchSort.Relevance, descending = false, R.string.search_sort_relevance),
    SortOption(SearchSort.Title, descending = false, R.string.search_sort_title_az),
    SortOption(SearchSort.Title, descending = true, R.string.search_sort_title_za),
    SortOption(SearchSort.RecentlyPlayed, descending = true, R.string.search_sort_recent_newest),
    SortOption(SearchSort.RecentlyPlayed, descending = false, R.string.search_sort_recent_oldest),
    SortOption(SearchSort.ReleaseDate, descending = true, R.string.search_sort_release_newest),
    SortOption(SearchSort.ReleaseDate, descending = false, R.string.search_sort_release_oldest),
)

/**
 * Draws a scrollbar thumb on the right edge of the list from [LazyListState.layoutInfo], estimating
 * the content height from the average size of the visible items. Nothing is drawn when the content
 * fits in the viewport. [color] is the thumb tint.
 */
internal fun Modifier.searchListScrollbar(state: LazyListState, color: Color, width: Dp, minThumbHeight: Dp): Modifier =
    this.drawWithContent {
        // Drawing the list first puts the thumb on top of the items.
        drawContent()
        val layout = state.layoutInfo
        val visible = layout.visibleItemsInfo
        val total = layout.totalItemsCount
        // Returning early here keeps the average below from dividing by zero.
        if (visible.isEmpty() || total == 0) return@drawWithContent

        val viewport = (layout.viewportEndOffset - layout.viewportStartOffset).toFloat()
        // Sizes of visible items stand in for all items; for visible sizes 100, 120 and 80,
        // avgSize is 100, and with 50 items contentSize is 5000.
        val avgSize = visible.sumOf { it.size } / visible.size.toFloat()
        val contentSize = avgSize * total
        if (contentSize <= viewport) return@drawWithContent

        // The thumb keeps the viewport's share of the content; with a 1000 px viewport and 5000 px
        // content it is 200 px, unless minThumbHeight is larger.
        val thumbHeight = (viewport * viewport / contentSize).coerceAtLeast(minThumbHeight.toPx())
        // With first index 10 and offset 30, scrolled is 1030, fraction is 1030 / 4000 = 0.2575,
        // and the thumb sits 0.2575 × 800 ≈ 206 px down.
        val scrolled = avgSize * state.firstVisibleItemIndex + state.firstVisibleItemScrollOffset
        // Since sizes are estimated, scrolled can pass contentSize - viewport, so the fraction is
        // clamped to keep the thumb inside the viewport.
        val fraction = (scrolled / (contentSize - viewport)).coerceIn(0f, 1f)
        val thumbOffset = fraction * (viewport - thumbHeight)

        val barWidth = width.toPx()
        // The thumb sits flush with the right edge, and a corner radius of half its width fully
        // rounds its ends.
        val end = size.width - barWidth
        drawRoundRect(
            color = color,
            topLeft = Offset(end, thumbOffset),
            size = Size(barWidth, thumbHeight),
            cornerRadius = CornerRadius(barWidth / 2f, barWidth / 2f),
        )
    }

/**
 * Returns true for key-down events of any key other than back, the gamepad select, A, B, X, Y,
 * L1 and R1 buttons and the D-pad. Always false while text is being edited.
 */
fun filterKeyForSearchOverlay(keyEvent: androidx.compose.ui.input.key.KeyEvent, isTextEditing: Boolean): Boolean {
    // While text is being edited, every key goes to the field.
    if (isTextEditing) return false
    return when (keyEvent.nativeKeyEvent.keyCode) {
        NativeKeyEvent.KEYCODE_BACK, NativeKeyEvent.KEYCODE_BUTTON_SELECT, NativeKeyEvent.KEYCODE_BUTTON_A,
        NativeKeyEvent.KEYCODE_BUTTON_B, NativeKeyEvent.KEYCODE_BUTTON_X, NativeKeyEvent.KEYCODE_BUTTON_Y,
        NativeKeyEvent.KEYCODE_BUTTON_L1, NativeKeyEvent.KEYCODE_BUTTON_R1, NativeKeyEvent.KEYCODE_DPAD_UP,
        NativeKeyEvent.KEYCODE_DPAD_DOWN, NativeKeyEvent.KEYCODE_DPAD_LEFT, NativeKeyEvent.KEYCODE_DPAD_RIGHT,
        NativeKeyEvent.KEYCODE_DPAD_CENTER -> false
        else -> keyEvent.type == KeyEventType.KeyDown
    }
}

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
    val stateHolder = viewModel.uiState.collectAsState()
    val state by stateHolder
    val soundManager = LocalSoundManager.current

    val searchFocusRequester = remember { FocusRequester() }
    val firstItemFocusRequester = remember { FocusRequester() }
    val savedFocusRequester = remember { FocusRequester() }
    // Computed once inside remember, so later recompositions with a different preserveStateOnOpen
    // do not change it; -1 means there is no saved row, and the value decides which requester the
    // shell focuses first.
    val initialFocusIndex = remember { if (preserveStateOnOpen) viewModel.savedFocusedIndex else -1 }
    val focusedIndexState = remember { mutableStateOf(initialFocusIndex) }
    var focusedIndex by focusedIndexState
    // Effects below treat a count above zero as meaning the first result row is present, and only
    // then ask it for focus.
    val firstItemPresenceState = remember { mutableStateOf(0) }
    var firstItemPresenceCount by firstItemPresenceState
    val isPanelFocusedState = remember { mutableStateOf(false) }
    var isPanelFocused by isPanelFocusedState
    val isResultsAreaFocusedState = remember { mutableStateOf(false) }
    var isResultsAreaFocused by isResultsAreaFocusedState
    // Starts from initiallyTouched; when true, every focus fallback below targets the search field
    // instead of the first result row.
    val lastInputModeIsTouchState = remember { mutableStateOf(initiallyTouched) }
    var lastInputModeIsTouch by lastInputModeIsTouchState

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
        viewModel.onOpened(resetState = !preserveStateOnOpen)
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
        delay(FOCUS_RESTORE_SETTLE_MS)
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
    val onActionClick = { onSortCycle(soundManager, viewModel, stateHolder) }
    val onFavoritesClick = { soundManager.play(SoundEvent.TabSwitch); viewModel.onFavoritesOnlyToggled() }
    val onIndexClick = { index: Int -> onPlatformCycle(soundManager, viewModel, stateHolder, index) }
    // Theme tokens read from the composable context for the overlay content below.
    val contentPadding = dimensionResource(R.dimen.search_overlay_content_padding)
    // Dim colour is onSurface at 12% alpha.
    val dim = MaterialTheme.colorScheme.onSurface.copy(alpha = DIVIDER_ALPHA)
    // A restored open with a saved row focuses savedFocusRequester first and skips the animation,
    // while a fresh open focuses the search field and slides in from the top edge.
    GamepadOverlayShell(
        onDismiss = onDismiss,
        initialFocusRequester = if (initialFocusIndex >= 0) savedFocusRequester else searchFocusRequester,
        animation =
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
            val maxWidth = dimensionResource(R.dimen.overlay_window_large_panel_max_width)
            m.overlayPanelWidth(PANEL_WIDTH_FRACTION, maxWidth)
        }.fillMaxHeight(),
        cornerRadius = dimensionResource(R.dimen.search_overlay_corner_radius),
        variant = OverlaySurfaceVariant.LargePanel,
        tracker = tracker
    ) {
        // All panel state is passed down as plain values and requesters, so this composable keeps
        // ownership of the focus and scroll state that the effects above act on.
        SearchOverlayContent(
            cycleSort = onActionClick,
            toggleFavorites = onFavoritesClick,
            cyclePlatform = onIndexClick,
            panelHasFocus = isPanelFocusedState,
            lastInputWasTouch = lastInputModeIsTouchState,
            viewModel = viewModel,
            searchFieldFocusRequester = searchFocusRequester,
            hairline = dim,
            dropdownHost = dropdownState,
            panelPadding = contentPadding,
            uiState = stateHolder,
            soundManager = soundManager,
            onLaunchGame = onLaunchGame,
            onOpenGameOptions = onOpenGameOptions,
            firstRowFocusRequester = firstItemFocusRequester,
            firstRowPresence = firstItemPresenceState,
            listState = searchListState,
            resultsAreaHasFocus = isResultsAreaFocusedState,
            overlayCache = painterCache,
            restoreFocusIndex = initialFocusIndex,
            restoredRowFocusRequester = savedFocusRequester,
            focusedResultIndex = focusedIndexState
        ).invoke(it)
    }
    // Dropdown overlay, drawn on top of the panel.
    GamepadDropdownInTreeOverlay(dropdownState)
}

/*
 * Builds the search overlay's filter chip row and two helpers that move the sort order or the
 * single-platform filter one position at a time. Both helpers read the current SearchUiState
 * through a State, play the tab-switch sound and then pass the new value to SearchViewModel. The
 * chip row measures its own width and stores it in composition state, so every dropdown it opens
 * is no wider than the row. Dropdown chips open their menus through the shared
 * GamepadDropdownHostState.
 */
/** Keeps the list's scroll position in [model] for the next restored open. */
private fun saveSearchState(model: SearchViewModel, listState: LazyListState) {
    ScrollPositionDisposable(model, listState).dispose()
}

// Moves to the next sort option, wrapping around at the end of the list.
private fun onSortCycle(manager: SoundManager, model: SearchViewModel, state: State<SearchViewModel.SearchUiState>) {
    // The starting point is the option matching the sort and direction now applied, looked up
    // through currentSortOption.
    val current = currentSortOption(state.value.sort, state.value.sortDescending)
    // The modulo wraps the last option back to the first. With four options, index 3 gives (3 + 1)
    // % 4 = 0. If indexOf returns -1, the step lands on index 0.
    val next = SORT_OPTIONS[(SORT_OPTIONS.indexOf(current) + 1) % SORT_OPTIONS.size]
    manager.play(SoundEvent.TabSwitch)
    model.onSortChanged(next.sort, next.descending)
}

// Steps the single platform filter by delta through "all platforms" (null) and the platform ids, wrapping around.
private fun onPlatformCycle(manager: SoundManager, model: SearchViewModel, state: State<SearchViewModel.SearchUiState>, delta: Int) {
    // Index 0 is null, meaning no platform filter, so each lap passes once through the unfiltered
    // state.
    val platforms = listOf<String?>(null) + state.value.platformOptions.map { it.id }
    // A list holding only the null entry means there are no platforms to step to.
    if (platforms.size <= 1) return
    val selected = state.value.filters.platformIds
    // An empty or multi-platform selection starts from index 0. An id missing from the options
    // gives -1 from indexOf, which coerceAtLeast raises to 0.
    val currentIndex = if (selected.size == 1) platforms.indexOf(selected.first()).coerceAtLeast(0) else 0
    // Adding platforms.size keeps the sum non-negative when delta is -1. With three entries at
    // index 0, (0 - 1 + 3) % 3 = 2, the last platform. This holds for any delta no smaller than
    // minus the list size.
    val next = platforms[(currentIndex + delta + platforms.size) % platforms.size]
    manager.play(SoundEvent.TabSwitch)
    model.onPlatformFilterChanged(next)
}

/**
 * The filter chip row: a Platform dropdown, a Favorites toggle, a Sort dropdown and, when genres are available, a
 * Genre dropdown. On compact screens the row scrolls horizontally; otherwise it fills the available width.
 */
@Composable
internal fun SearchFilterChips(
    state: SearchViewModel.SearchUiState,
    model: SearchViewModel,
    dropdownHostState: GamepadDropdownHostState,
    onFavoritesToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val allPlatforms: String = stringResource(R.string.search_filter_all_platforms)
    val anyGenre: String = stringResource(R.string.search_filter_any_genre)

    // All sort labels are resolved in one map, so the chip label and the longest sub-label come
    // from the same strings.
    val sortLabels: Map<SortOption, String> = SORT_OPTIONS.associateWith { stringResource(it.labelRes) }

    val isCompactScreen: Boolean = currentScreenSizeClass().isCompact

    // The width starts as Unspecified, whose value is NaN, until the first layout. onSizeChanged
    // then writes the real width, and the recomposition that follows clamps dropdownWidth.
    var measuredChipWidth by remember { mutableStateOf(Dp.Unspecified) }
    val compactChipModifier: Modifier =
        Modifier.widthIn(max = dimensionResource(R.dimen.search_filter_platform_chip_max_width))
    // The dropdown width is the declared width, clamped to the row's measured width once that is known.
    val dropdownWidth: Dp =
        dimensionResource(R.dimen.search_filter_dropdown_width).let { declared ->
            if (measuredChipWidth.value.isNaN()) declared else declared.coerceAtMost(measuredChipWidth)
        }

    val density: Density = LocalDensity.current
    val detachedRingInset: Dp = detachedFocusRingInset()
    // The size callback gets the width in pixels and converts it to Dp with the current density.
    Row(
        modifier =
            modifier
                .onSizeChanged { size -> measuredChipWidth = with(density) { size.width.toDp() } }
                .then(
                    if (isCompactScreen) {
                        // On compact screens the row scrolls horizontally with its own remembered
                        // scroll state and receives the detached focus ring inset.
                        Modifier.edgeFocusInsetScroll(
                            scrollState = rememberScrollState(),
                            edgeFocusInset = detachedRingInset,
                            orientation = Orientation.Horizontal,
                        )
                    } else {
                        // On wider screens the row stretches to the full width instead of
                        // scrolling.
                        Modifier.fillMaxWidth()
                    },
                ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.search_filter_chip_spacing)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val selected: Set<String> = state.filters.platformIds
        // Ids with no matching platform option are dropped from the label. active still reads the
        // raw selection, so the chip can be active while its label says all platforms.
        val selectedLabels: List<String> = selected.mapNotNull { id -> state.platformOptions.firstOrNull { it.id == id }?.name }
        // activeCount is set only when two or more names are shown, and stays null for a single
        // platform.
        SearchDropdownChip(
            modifier = Modifier.widthIn(
                max = dimensionResource(R.dimen.search_filter_platform_chip_max_width),
            ),
            label =
                if (selectedLabels.isEmpty()) {
                    allPlatforms
                } else {
                    // Several platform names are joined with a localized separator, and the chip's
                    // max width bounds the result.
                    selectedLabels.joinToString(stringResource(R.string.search_filter_list_separator))
                },
            selectedCount = selectedLabels.size.takeIf { it >= 2 },
            detached = isCompactScreen,
            active = selected.isNotEmpty(),
        ) { triggerFocusRequester: FocusRequester, anchorBoundsProvider: () -> Rect?, onDismissed: () -> Unit ->
            showPlatformDropdown(model, dropdownHostState, dropdownWidth, triggerFocusRequester, anchorBoundsProvider, onDismissed, allPlatforms)
        }
        SearchFavoritesChip(
            checked = state.filters.favoritesOnly,
            onClick = onFavoritesToggle,
        )
        // Any sort other than Relevance marks the chip active, whatever its direction.
        val sortActive: Boolean = state.sort != SearchSort.Relevance
        // On wider screens the longest sort label is passed as subLabel. Compact screens pass none
        // and cap the chip width instead.
        SearchDropdownChip(
            modifier = if (isCompactScreen) compactChipModifier else Modifier,
            label = sortLabels.getValue(currentSortOption(state.sort, state.sortDescending)),
            detached = isCompactScreen,
            active = sortActive,
            leadingIcon = Icons.Filled.SwapVert,
            sizingLabel = if (isCompactScreen) null else sortLabels.values.maxByOrNull { it.length },
        ) { anchor: FocusRequester, anchorBounds: () -> Rect?, onDismissRequest: () -> Unit ->
            // The menu content receives the state snapshot and label map that were current when
            // the chip was composed.
            dropdownHostState.show(
                SearchSortDropdownContent(state, model, sortLabels, dropdownWidth, anchor, anchorBounds, onDismissRequest),
            )
        }
        // The Genre chip is left out when no genres are offered. On wider screens it takes a
        // weighted share of the remaining width without being forced to fill it.
        if (state.genreOptions.isNotEmpty()) {
            SearchGenreChip(
                uiState = state,
                model = model,
                hostState = dropdownHostState,
                triggerWidth = dropdownWidth,
                anyGenreLabel = anyGenre,
                modifier = if (isCompactScreen) compactChipModifier else Modifier.weight(1f, fill = false),
            )
        }
    }
}

/*
 * Renders the search screen's row of filter and sort chips and builds the gamepad dropdowns that
 * those chips open. Each chip passes its focus requester, anchor bounds provider and dismiss
 * callback to a show function. That function reads the view model's current state, turns it into
 * GamepadDropdownOption entries and hands them to the shared GamepadDropdownHostState. The
 * platform and genre lists toggle without closing and rebuild the dropdown after each click, so
 * the selection marks follow the new state. The sort chip's measured width is reused as the width
 * of every dropdown.
 */
/**
 * Reads model.uiState.value at call time rather than the composition-time snapshot, so each
 * re-show after a toggle is built from whatever state the view model then holds.
 */
private fun showPlatformDropdown(
    model: SearchViewModel,
    dropdownHostState: GamepadDropdownHostState,
    triggerWidth: Dp,
    triggerFocusRequester: FocusRequester,
    anchorBoundsProvider: () -> androidx.compose.ui.geometry.Rect?,
    onDismissed: () -> Unit,
    allPlatformsLabel: String,
) {
    val state = model.uiState.value
    // Marked selected exactly when no platform is chosen. Unlike the platform entries, it does not
    // set dismissOnSelect, so it keeps the config's default.
    val all = GamepadDropdownOption(
        key = "all",
        label = allPlatformsLabel,
        isSelected = state.filters.platformIds.isEmpty(),
        onSelected = {
            model.onPlatformFiltersCleared()
        },
    )
    // Toggling a platform keeps the dropdown open and shows it again with the new selection.
    val platformOptions = state.platformOptions.map { platform ->
        GamepadDropdownOption(
            key = platform.id,
            label = platform.name,
            isSelected = platform.id in state.filters.platformIds,
            dismissOnSelection = false,
            onSelected = {
                model.onPlatformFilterToggled(platform.id)
                showPlatformDropdown(model, dropdownHostState, triggerWidth, triggerFocusRequester, anchorBoundsProvider, onDismissed, allPlatformsLabel)
            },
        )
    }
    // The clearing option always comes first, followed by platforms in platformOptions order.
    dropdownHostState.show(
        GamepadDropdownConfig(
            options = listOf(all) + platformOptions,
            width = triggerWidth,
            triggerFocusRequester = triggerFocusRequester,
            anchorBoundsProvider = anchorBoundsProvider,
            alignment = GamepadDropdownAlignment.Start,
            onDismissed = onDismissed,
        )
    )
}

/** The sort menu: one entry per sort option, the applied one marked; choosing one applies it. */
private fun SearchSortDropdownContent(
    state: SearchViewModel.SearchUiState,
    model: SearchViewModel,
    sortLabels: Map<SortOption, String>,
    width: Dp,
    triggerFocusRequester: FocusRequester,
    anchorBoundsProvider: () -> androidx.compose.ui.geometry.Rect?,
    onDismissed: () -> Unit,
): GamepadDropdownConfig {
    val current = currentSortOption(state.sort, state.sortDescending)
    return GamepadDropdownConfig(
        options = SORT_OPTIONS.mapIndexed { index, option ->
            GamepadDropdownOption(
                key = "sort_$index",
                label = sortLabels.getValue(option),
                isSelected = option == current,
                onSelected = { model.onSortChanged(option.sort, option.descending) },
            )
        },
        width = width,
        triggerFocusRequester = triggerFocusRequester,
        anchorBoundsProvider = anchorBoundsProvider,
        alignment = GamepadDropdownAlignment.Start,
        onDismissed = onDismissed,
    )
}

/**
 * Selected genres are joined with the localized separator. For example, [RPG, Puzzle] shows both
 * names joined by the separator, with a count badge of 2.
 */
@Composable
private fun SearchGenreChip(
    uiState: SearchViewModel.SearchUiState,
    model: SearchViewModel,
    hostState: GamepadDropdownHostState,
    triggerWidth: Dp,
    anyGenreLabel: String,
    modifier: Modifier = Modifier,
) {
    val selectedGenres = uiState.filters.genres
    val chipText = when {
        selectedGenres.isEmpty() -> anyGenreLabel
        else -> selectedGenres.joinToString(stringResource(R.string.search_filter_list_separator))
    }
    SearchDropdownChip(
        label = chipText,
        detached = currentScreenSizeClass().isCompact,
        active = selectedGenres.isNotEmpty(),
        selectedCount = selectedGenres.size.takeIf { it >= 2 },
        modifier = modifier,
        onActivate = { triggerFocusRequester, anchorBoundsProvider, onDismissed ->
            showGenreDropdown(model, hostState, triggerWidth, triggerFocusRequester, anchorBoundsProvider, onDismissed, anyGenreLabel)
        },
    )
}

/**
 * Follows the same re-show-after-toggle pattern as the platform dropdown, reading fresh state from
 * the view model on every call.
 */
private fun showGenreDropdown(
    model: SearchViewModel,
    hostState: GamepadDropdownHostState,
    triggerWidth: Dp,
    triggerFocusRequester: FocusRequester,
    anchorBoundsProvider: () -> androidx.compose.ui.geometry.Rect?,
    onDismissed: () -> Unit,
    anyGenreLabel: String,
) {
    val state = model.uiState.value
    val genreCounts = state.availableGenreCounts
    // Genres without results are listed after the others and shown dimmed.
    val (availableGenreOptions, disabledGenreOptions) = if (genreCounts.isEmpty()) {
        // With no counts available, every genre is listed undimmed and no count badges are built.
        state.genreOptions to emptyList()
    } else {
        // A genre stays in the upper group if it has results or is currently selected, so a chosen
        // genre can always be untoggled near the top. Example: counts {RPG: 5, Puzzle: 0} with
        // Puzzle selected keeps both in the upper group; with Puzzle unselected, Puzzle moves to
        // the dimmed group.
        state.genreOptions.partition { genreId ->
            (genreCounts[genreId] ?: 0) > 0 || genreId in state.filters.genres
        }
    }

    fun genreOption(genreId: String, dimmed: Boolean): GamepadDropdownOption {
        // Custom row content is built only when counts exist; otherwise content is null and only
        // the text is supplied.
        val content: (@Composable () -> Unit)? = if (genreCounts.isEmpty()) null else {
            {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Dimmed genres draw at 40% of the current content color's alpha. Long names
                    // wrap to two lines, then end in an ellipsis.
                    Text(
                        text = genreId,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        color = LocalContentColor.current.copy(alpha = if (dimmed) GENRE_UNAVAILABLE_ALPHA else 1f),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                    // A genre missing from the count map shows a badge of 0.
                    SearchGenreCountBadge(genreCounts[genreId] ?: 0, dimmed)
                }
            }
        }
        // Dimming is only visual: dimmed entries keep the same toggle-and-reshow click handler as
        // the available ones.
        return GamepadDropdownOption(
            key = genreId,
            label = genreId,
            isSelected = genreId in state.filters.genres,
            labelContent = content,
            dismissOnSelection = false,
            onSelected = {
                model.onGenreFilterToggled(genreId)
                showGenreDropdown(model, hostState, triggerWidth, triggerFocusRequester, anchorBoundsProvider, onDismissed, anyGenreLabel)
            },
        )
    }

    // Selected when no genre is chosen; clicking it clears every genre filter.
    val anyGenre = GamepadDropdownOption(
        key = "any",
        label = anyGenreLabel,
        isSelected = state.filters.genres.isEmpty(),
        onSelected = {
            model.onGenreFiltersCleared()
        },
    )
    val genreOptions = availableGenreOptions.map { genreId -> genreOption(genreId, false) }
    val disabledOptions = disabledGenreOptions.map { genreId -> genreOption(genreId, true) }
    // The final order is the clearing option, then genres with results, then the dimmed ones, each
    // group in genreOptions order.
    hostState.show(
        GamepadDropdownConfig(
            options = listOf(anyGenre) + genreOptions + disabledOptions,
            width = triggerWidth,
            triggerFocusRequester = triggerFocusRequester,
            anchorBoundsProvider = anchorBoundsProvider,
            alignment = GamepadDropdownAlignment.Start,
            onDismissed = onDismissed,
        )
    )
}

/*
 * Renders a search filter chip that opens a dropdown through its caller. The chip records its
 * root-space bounds after every layout pass in remembered state. On click it calls onActivate with
 * its own focus requester and a lambda that reads those bounds. Its content is a row of an
 * optional leading icon, the label and an optional selected-count suffix. The label's width can be
 * fixed by an invisible sizing label.
 */
// Dropdown filter chip: on click it hands its focus requester and its last measured
// bounds to the caller so a dropdown can be anchored to it.
@Composable
private fun SearchDropdownChip(
    label: String,
    detached: Boolean,
    modifier: Modifier = Modifier,
    active: Boolean = false,
    selectedCount: Int? = null,
    sizingLabel: String? = null,
    leadingIcon: ImageVector? = null,
    onActivate: (
        sourceFocusRequester: FocusRequester,
        sourceBounds: () -> Rect?,
        onDismiss: () -> Unit,
    ) -> Unit,
) {
    val soundManager = LocalSoundManager.current
    // Remembered so the requester handed out on click keeps pointing at this chip across
    // recompositions.
    val focusRequester = remember { FocusRequester() }
    // Null until the first layout pass, so the bounds lambda given to onActivate can return null
    // if the caller reads it before the chip is placed.
    var sourceBounds by remember { mutableStateOf<Rect?>(null) }
    val shape = RoundedCornerShape(
        dimensionResource(R.dimen.search_filter_chip_corner_radius),
    )
    // The caller's modifier is applied first, then the fixed height, so the recorded bounds
    // include that height.
    val controlModifier = modifier
        .height(dimensionResource(R.dimen.search_filter_chip_height))
        .onGloballyPositioned { sourceBounds = it.boundsInRoot() }
        .focusRequester(focusRequester)
        .settingsInteractiveClick(
            soundManager = soundManager,
            shape = shape,
            focusStyle = if (detached) {
                // A detached chip gets the detached focus style, matching the detached flag passed
                // to the toggle chip below.
                SettingsControlFocusStyle.Detached
            } else {
                SettingsControlFocusStyle.Attached
            },
            onClick = {
                onActivate(focusRequester, { sourceBounds }, {})
            },
        )
    LauncherToggleChip(
        active,
        true,
        controlModifier,
        shape,
    ) {
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(
                    horizontal = dimensionResource(
                        R.dimen.search_filter_chip_padding_horizontal,
                    ),
                ),
            horizontalArrangement = Arrangement.spacedBy(
                dimensionResource(R.dimen.search_filter_chip_icon_spacing),
            ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon has a null content description, so it is not announced on its own.
            leadingIcon?.let {
                Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier.size(
                        dimensionResource(R.dimen.search_filter_chip_icon_size),
                    ),
                )
            }
            // Both texts start at the same corner, so the box takes the wider of the two. For
            // example, a 90dp sizing label with a 40dp label keeps the box at 90dp, and the chip
            // does not change width when the label changes. With fill = false the box takes no
            // more than it needs, but it can shrink within the row.
            Box(
                modifier = Modifier.weight(1f, fill = false),
                contentAlignment = Alignment.TopStart,
            ) {
                // Invisible text that reserves the width of the sizing label.
                sizingLabel?.let { reservedLabel ->
                    Text(
                        text = reservedLabel,
                        style = MaterialTheme.typography.labelMedium,
                        maxLines = 1,
                        modifier = Modifier.alpha(0f),
                    )
                }
                // Drawn over the invisible sizing text and centred vertically; it is cut with an
                // ellipsis when the row is narrower than the label.
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.align(Alignment.CenterStart),
                )
            }
            // Shown whenever a count is given, zero included; only a null count hides the suffix.
            selectedCount?.let { count ->
                Text(
                    text = stringResource(R.string.search_filter_count_suffix, count),
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                )
            }
        }
    }
}

/*
 * Draws two parts of the search overlay's filter row: a pill-shaped badge that shows a genre
 * count, and a favorites toggle chip with a star icon and a label. Both take their colors from
 * LocalContentColor, so they follow whatever content color the caller provides. The chip keeps no
 * checked state of its own; it reports taps through onClick, and the caller must pass the new
 * checked value back in.
 */
/**
 * RoundedCornerShape(50) is a percentage, so the corners are half the height and the badge always
 * reads as a pill. Its background is the content color at 12% alpha.
 */
@Composable
private fun SearchGenreCountBadge(
    count: Int,
    dimmed: Boolean,
) {
    Box(
        modifier =
            Modifier
                .clip(RoundedCornerShape(50))
                .background(LocalContentColor.current.copy(alpha = GENRE_BADGE_BACKGROUND_ALPHA))
                .padding(
                    horizontal = dimensionResource(R.dimen.search_genre_badge_padding_horizontal),
                    vertical = dimensionResource(R.dimen.search_genre_badge_padding_vertical),
                ),
        contentAlignment = Alignment.TopStart,
    ) {
        // When dimmed is set, the text alpha drops from 0.85 to 0.4, while the badge background
        // stays at 0.12.
        Text(
            text = count.toString(),
            style = MaterialTheme.typography.labelSmall,
            color = LocalContentColor.current.copy(alpha = if (dimmed) GENRE_UNAVAILABLE_ALPHA else GENRE_BADGE_TEXT_ALPHA),
            maxLines = 1,
        )
    }
}

@Composable
private fun SearchFavoritesChip(
    checked: Boolean,
    onClick: () -> Unit,
) {
    val soundManager = LocalSoundManager.current
    // The click modifier and the chip share one shape, so the focus and press outline lines up
    // with the chip's edge.
    val chipShape =
        RoundedCornerShape(
            dimensionResource(R.dimen.search_filter_chip_corner_radius),
        )
    LauncherToggleChip(
        checked,
        true,
        modifier =
            Modifier
                .height(
                    dimensionResource(R.dimen.search_filter_chip_height),
                ).settingsInteractiveClick(
                    soundManager = soundManager,
                    shape = chipShape,
                    focusStyle =
                        if (checked) {
                            // When checked, the chip uses the Detached focus style; when
                            // unchecked, it uses Attached.
                            SettingsControlFocusStyle.Detached
                        } else {
                            SettingsControlFocusStyle.Attached
                        },
                    onClick = { onClick() },
                ),
        shape = chipShape,
    ) {
        // The icon has no content description because the text beside it already labels the chip.
        // Its tint reads the content color in effect inside the chip.
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = null,
            modifier =
                Modifier.size(
                    dimensionResource(R.dimen.search_filter_chip_icon_size),
                ),
            tint = LocalContentColor.current,
        )
        Spacer(
            Modifier.width(
                dimensionResource(R.dimen.search_filter_chip_icon_spacer_width),
            ),
        )
        Text(
            text = stringResource(R.string.favorites),
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/*
 * Draws one row of the search overlay's results: cover art, a one-line title, a subtitle with the
 * system label and a detail value, a favorite heart and an options button. Focus, press and the
 * caller's selection flag together set a translucent highlight behind the row. Gamepad confirm and
 * touch both go to onClick. The gamepad select key and the kebab button both play the select sound
 * and call onOpenOptions. The caller owns the selection state and hears about focus through
 * onFocused.
 */
@Composable
internal fun SearchResultRow(
    tile: GameTile,
    systemLabel: String?,
    sort: SearchSort,
    cache: OverlayPainterCache,
    isSelected: Boolean,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    onOpenOptions: () -> Unit,
    onToggleFavorite: () -> Unit,
    modifier: Modifier = Modifier
) {
    val soundManager = LocalSoundManager.current
    val interactionSource = remember { MutableInteractionSource() }
    // Set only from onFocusChanged below and read only to pick the highlight alpha.
    var isFocused by remember { mutableStateOf(false) }
    val isPressed by interactionSource.collectIsPressedAsState()
    val shape = RoundedCornerShape(dimensionResource(id = R.dimen.search_result_row_corner_radius))
    // A press wins over everything at 0.26. Focus alone gives 0.16, but only when the row is not
    // selected, so a focused and selected row gets 0 from this expression.
    val highlightAlpha = if (isPressed) ROW_PRESS_HIGHLIGHT_ALPHA else if (isFocused && !isSelected) ROW_FOCUS_HIGHLIGHT_ALPHA else 0f

    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(shape)
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = highlightAlpha))
            .onFocusChanged {
                // Updated on every focus change, including loss, so the highlight clears when
                // focus leaves.
                isFocused = it.isFocused
                // Fires only when focus is gained, never when it is lost.
                if (it.isFocused) onFocused()
            }
            .soundFocus(soundManager)
            .gamepadConfirmClick { onClick() }
            .onPreviewKeyEvent { event ->
                // The gamepad select button opens the game options for this row.
                if (event.type == KeyEventType.KeyDown &&
                    event.nativeKeyEvent.repeatCount == 0 &&
                    event.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_BUTTON_SELECT
                ) {
                    // The repeatCount of 0 means holding the select button opens the options once
                    // rather than on every auto-repeat.
                    soundManager.play(SoundEvent.Select)
                    onOpenOptions()
                    // Returning true consumes the key event, so later key handlers and the click
                    // never see the select press.
                    true
                } else {
                    // Every other key, and key-up events, pass through untouched to the confirm
                    // and click handling.
                    false
                }
            }
            .clickable(
                interactionSource = interactionSource,
                indication = LocalIndication.current,
                onClick = onClick
            )
            .padding(
                horizontal = dimensionResource(id = R.dimen.search_result_row_padding_horizontal),
                vertical = dimensionResource(id = R.dimen.search_result_row_padding_vertical)
            ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.search_result_row_content_spacing)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The shared painter cache comes from the caller, so all rows draw their covers through
        // the same instance.
        SearchResultCover(tile, cache)
        // The weight gives the title all width left over after the fixed-size parts, so a long
        // title is ellipsized instead of pushing the subtitle and actions off the row.
        Box(modifier = Modifier.weight(1f)) {
            Text(
                text = tile.title,
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge
            )
        }

        // Keyed on the last-played time, release date and sort. The relative text is measured
        // against the clock only when a key changes, so a label such as "5 minutes ago" does not
        // advance while the row stays composed.
        val detailText = remember(tile.lastPlayedAt, tile.releaseDate, sort) {
            if (sort == SearchSort.RecentlyPlayed && tile.lastPlayedAt != null) {
                // The minute resolution means spans are reported in whole minutes at the finest.
                DateUtils.getRelativeTimeSpanString(
                    tile.lastPlayedAt,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS
                ).toString()
            } else {
                // Also used under RecentlyPlayed when the game has no last-played time. It is null
                // when releaseYear yields null.
                GameSearchRanker.releaseYear(tile.releaseDate)?.toString()
            }
        }
        // For example, a label "SNES" and a year 1994 become "SNES", the separator resource, then
        // "1994". When both are null the result is empty.
        val subtitle = listOfNotNull(systemLabel, detailText)
            .joinToString(separator = stringResource(id = R.string.search_result_subtitle_separator))
        // An empty subtitle hides the whole group, accent dot included.
        if (subtitle.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.search_filter_chip_icon_spacing)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A small circle tinted with the tile's accent color, shown ahead of the subtitle.
                Box(
                    modifier = Modifier
                        .size(dimensionResource(id = R.dimen.search_result_accent_dot_size))
                        .clip(CircleShape)
                        .background(tile.accent)
                )
                Text(
                    text = subtitle,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = MUTED_TEXT_ALPHA),
                    maxLines = 1,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.search_result_row_action_spacing)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the tile's favorite state and calls onToggleFavorite when used.
            SearchFavoriteHeart(tile.isFavorite, onToggleFavorite)
            Box(
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.search_result_kebab_touch_target))
                    .clip(CircleShape)
                    .focusProperties { canFocus = false }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = LocalIndication.current
                    ) {
                        // Matches the select-key path, so touch and gamepad open options with the
                        // same sound and callback.
                        soundManager.play(SoundEvent.Select)
                        onOpenOptions()
                    },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = stringResource(id = R.string.search_row_game_options),
                    modifier = Modifier.size(dimensionResource(id = R.dimen.search_result_kebab_icon_size)),
                    tint = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f)
                )
            }
        }
    }
}

/**
 * Heart that toggles a game's favorite flag. The icon is filled with the theme accent
 * when favorited and fires a particle burst on activation.
 */
@Composable
private fun SearchFavoriteHeart(
    isFavorite: Boolean,
    onClick: () -> Unit,
) {
    // Sound and haptics are taken from composition locals, so the click uses whatever the
    // surrounding tree provides.
    val sound = LocalSoundManager.current
    val haptics = LocalHapticFeedback.current
    // The scope is tied to this composable, so an animation started by a click is cancelled if the
    // heart leaves composition.
    val scope = rememberCoroutineScope()
    // Scale rests at 1, which is normal size, and sparkle rests at 0, where nothing is drawn. Both
    // are remembered, so an animation in progress survives recomposition.
    val scale = remember { Animatable(1f) }
    val sparkle = remember { Animatable(0f) }
    val accent = MaterialTheme.colorScheme.primary
    val onSurface = MaterialTheme.colorScheme.onSurface

    // The box is the touch target, sized by a dimension larger than the icon and clipped to a
    // circle, so the click ripple stays round.
    Box(
        modifier = Modifier
            .size(dimensionResource(R.dimen.search_result_heart_touch_target))
            .clip(CircleShape)
            // Keep the heart out of the directional focus graph; it stays
            // reachable via tap.
            .focusProperties { canFocus = false }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = LocalIndication.current,
                onClick = {
                    sound.play(SoundEvent.Select)
                    onClick()
                    val goingTrue = !isFavorite
                    scope.launch {
                        // goingTrue comes from isFavorite as it was at the last composition,
                        // before onClick toggled it, so it names the state being entered; tapping
                        // an empty heart passes true. Order in the click is sound, then toggle,
                        // then animation.
                        SearchFavoriteHeartAnimation(goingTrue, haptics, sparkle, scale).invoke(this)
                    }
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Sparkle burst renders behind the heart.
        if (sparkle.value > 0f) {
            // The canvas exists only while sparkle is above 0, so nothing is drawn at rest. It
            // fills the whole touch-target box, which lets sparkles spread past the icon's edge.
            Canvas(modifier = Modifier.matchParentSize()) {
                drawFavoriteSparkles(
                    progress = sparkle.value,
                    accent = accent,
                    accentHighlight = onSurface,
                )
            }
        }
        // Icon, description and tint all switch on the same isFavorite flag, so they always agree.
        val icon: ImageVector = if (isFavorite) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder
        val cd = stringResource(
            if (isFavorite) R.string.game_options_unfavorite else R.string.game_options_favorite
        )
        // An unfavorited heart uses onSurface at 60% alpha; a favorited one uses the full accent
        // colour.
        val tint = if (isFavorite) accent else onSurface.copy(alpha = 0.6f)
        Icon(
            imageVector = icon,
            contentDescription = cd,
            tint = tint,
            modifier = Modifier
                .size(dimensionResource(R.dimen.search_result_heart_icon_size))
                .graphicsLayer {
                    // Scale is read inside the graphicsLayer block, so animation frames update
                    // only the layer's draw and do not recompose the icon.
                    scaleX = scale.value
                    scaleY = scale.value
                },
        )
    }
}

/**
 * Eight radial sparkles flying outward and fading as `progress` runs 0 → 1: their
 * distance from the center grows from 45% to 100% of the half-size while their
 * opacity and size shrink.
 */
private fun androidx.compose.ui.graphics.drawscope.DrawScope.drawFavoriteSparkles(
    progress: Float,
    accent: Color,
    accentHighlight: Color,
) {
    // Positions are relative to the draw area's centre, and maxR is half its shorter side so the
    // burst fits in a square.
    val center = this.center
    val maxR = size.minDimension / 2f
    // Radius grows from 0.45 to 1.0 of maxR. With a 48px box, maxR is 24, so progress 0 gives
    // 10.8, progress 0.5 gives 17.4, and progress 1 gives 24.
    val radius = maxR * (SPARKLE_START_RADIUS_FRACTION + 0.55f * progress)
    // Opacity falls linearly from 1 to 0 and is clamped, so progress slightly outside 0..1 still
    // yields a valid alpha.
    val alpha = (1f - progress).coerceIn(0f, 1f)
    // Dot size shrinks to 35% of its start. With maxR 24, that is 2.16px at progress 0, about
    // 1.46px at 0.5, and about 0.76px at 1.
    val particleSize = maxR * SPARKLE_DOT_RADIUS_FRACTION * (1f - SPARKLE_SHRINK * progress)
    // Eight dots spaced 45° apart; i = 0 sits to the right of centre, and because screen y grows
    // downward, i = 2 sits directly below.
    repeat(SPARKLE_COUNT) { i ->
        val angle = (i.toFloat() / SPARKLE_COUNT) * 2f * PI.toFloat()
        val isOdd = i % 2 == 1
        // Odd particles sit on a smaller inner ring; every third one takes the
        // highlight colour.
        val r = if (isOdd) radius * SPARKLE_INNER_RING_FRACTION else radius
        // Indices 0, 3 and 6 take accentHighlight and the rest take accent. Index 3 is also odd,
        // so it is both on the inner ring and highlighted.
        val color = if (i % 3 == 0) accentHighlight else accent
        // Odd dots use 74% of both the ring radius and the dot size, so they read as a smaller,
        // nearer second layer.
        val s = if (isOdd) particleSize * SPARKLE_INNER_RING_FRACTION else particleSize
        // Cosine and sine of the angle place each dot on its ring around the centre.
        val x = center.x + kotlin.math.cos(angle) * r
        val y = center.y + kotlin.math.sin(angle) * r
        // The shared alpha applies to every dot, so the whole burst fades together.
        drawCircle(
            color = color.copy(alpha = alpha),
            radius = s,
            center = Offset(x, y),
        )
    }
}

/*
 * Draws one search-result thumbnail in a fixed-size box. A tile with no cover URI gets a tinted
 * placeholder icon. Otherwise the cover is loaded through Coil at the grid decode size, and an
 * optional overlay image may be drawn on top of it. The overlay render state decides whether the
 * overlay is active and supplies the modifiers for the cover, its mask and the overlay. The
 * overlay painter comes from the shared cache passed in by the caller.
 */
// Draws the cover art of one search result, or a placeholder icon when there is none.
@Composable
private fun SearchResultCover(tile: GameTile, cache: OverlayPainterCache) {
    val context = LocalContext.current
    val aspect = tile.effectiveTileAspect()
    // Both the overlay painter and the cover request use the grid size, so cover and overlay are
    // decoded at the same resolution.
    val decodeW = CoverDecodeSize.Grid
    val w = dimensionResource(R.dimen.search_result_thumb_width)
    val h = dimensionResource(R.dimen.search_result_thumb_height)
    val shape = RoundedCornerShape(dimensionResource(R.dimen.search_result_cover_corner_radius))

    Box(modifier = Modifier.width(w).height(h), contentAlignment = Alignment.Center) {
        val src = tile.coverArtUri
        // isNullOrBlank treats null, empty and whitespace-only URIs alike, so each of them gets
        // the placeholder, which fills the whole w×h box instead of an aspect-ratio box.
        if (src.isNullOrBlank()) {
            // Placeholder — same shape, centered icon
            Box(
                modifier = Modifier.fillMaxSize()
                    .clip(shape)
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = COVER_PLACEHOLDER_ALPHA)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.VideogameAsset,
                    contentDescription = null,
                    modifier = Modifier.size(dimensionResource(R.dimen.search_result_cover_placeholder_icon)),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f),
                )
            }
            // This exits only the Box content lambda, so no overlay state, painter lookup or image
            // request is set up for a tile without a cover.
            return@Box
        }
        val overlay = rememberOverlayRenderState(tile, tile.aspectRatio, spinRequested = false)
        // The overlay URI is passed on only while the overlay is active; otherwise the painter
        // lookup receives null.
        val bitmap = tile.overlayUri.takeIf { overlay.overlayActive }
        val painter = resolveOverlayPainter(
            overlayUri = bitmap,
            cache = cache,
            targetSize = decodeW,
            animate = false,
        )
        // This box takes the tile's aspect ratio inside the fixed thumbnail box, centered, so the
        // cover and the overlay share the same bounds.
        Box(
            modifier = Modifier
                .aspectRatio(aspect),
            contentAlignment = Alignment.Center,
        ) {
            // The rounded clip and the content mask apply only to the cover, not to the overlay,
            // which is a sibling drawn afterwards.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(shape)
                    .then(overlay.contentMaskModifier),
                contentAlignment = Alignment.TopStart,
            ) {
                // The memory-cache key and the placeholder key are the same grid-size key. A cover
                // already decoded for the grid can then be shown at once without a crossfade.
                val coverRequest = ImageRequest.Builder(context)
                    .data(Uri.parse(src))
                    .size(CoverDecodeSize.Grid)
                    .memoryCacheKey(coverMemoryCacheKey(tile.coverArtUri, CoverDecodeSize.Grid))
                    .placeholderMemoryCacheKey(coverMemoryCacheKey(tile.coverArtUri, CoverDecodeSize.Grid))
                    .crossfade(false)
                    .build()
                AnimatedAsyncImage(
                    model = coverRequest,
                    contentDescription = tile.title,
                    contentScale = ContentScale.Fit,
                    modifier = overlay.coverModifier,
                )
            }
            // The overlay is composed after the cover so that it draws above it, and only when the
            // state is active and a painter was resolved.
            if (overlay.overlayActive && painter != null) {
                Image(
                    painter = painter,
                    contentDescription = null,
                    modifier = overlay.overlayModifier,
                    contentScale = ContentScale.FillBounds,
                )
            }
        }
    }
}

/*
 * Builds two parts of the search overlay: a faded icon-and-caption empty state, and a footer of
 * controller hints. SearchFooterHints turns six caller callbacks into an ordered list of
 * OverlayHint entries. Each entry pairs a controller prompt with a localized label. The list goes
 * to OverlayHintFooter along with spacing, a squeezed width and a faded keycap tint. Neither
 * function holds state; both only read theme colors and resources.
 */
/**
 * Alpha levels applied to the onSurface color. The empty-state icon (0.3) is fainter than its
 * caption (0.6), so the text reads first, and the footer keycaps reuse 0.6.
 */
private const val EMPTY_STATE_ALPHA = 0.3f
private const val EMPTY_STATE_COLOR_ALPHA = 0.6f
private const val FOOTER_HINT_ALPHA = 0.6f

/**
 * Empty-state copy with a faded search icon above it, centered in a column.
 */
@Composable
internal fun SearchEmptyState(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Spacing comes from a dimension resource, so it can differ by configuration. The caller's
    // modifier applies to the whole column, not to the icon or text.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.search_empty_state_spacing)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The content description is null because the caption below carries the meaning, so screen
        // readers skip the icon.
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            modifier = Modifier.size(dimensionResource(R.dimen.search_empty_state_icon_size)),
            tint = MaterialTheme.colorScheme.onSurface.copy(alpha = EMPTY_STATE_ALPHA),
        )
        Text(
            text = text,
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = EMPTY_STATE_COLOR_ALPHA),
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Each callback is wired to exactly one hint, so passing the same lambda twice yields two prompts
 * that fire it.
 */
@Composable
@Suppress("LongParameterList")
internal fun SearchFooterHints(
    onOpenPlatform: () -> Unit,
    onToggleFavorites: () -> Unit,
    onOpenSort: () -> Unit,
    onOpenOptions: () -> Unit,
    onClose: () -> Unit,
    onLaunch: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Close and Launch sit on the trailing side; Options and Launch may be dropped when space is short.
    val favoriteTint = MaterialTheme.colorScheme.onSurface.copy(alpha = FOOTER_HINT_ALPHA)
    // List order is the order the hints reach OverlayHintFooter. Entries without an explicit side
    // or priority take OverlayHint's defaults.
    val hints = buildList {
        // Unlike the other five, this prompt is built from a string resource rather than from
        // controllerPromptFor, and its arguments are positional.
        add(
            OverlayHint(
                ControllerPrompt.Text(stringResource(R.string.search_hint_shoulders)),
                stringResource(R.string.search_hint_platform),
                onOpenPlatform,
            ),
        )
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_Y),
                label = stringResource(R.string.search_hint_favorites),
                onClick = onToggleFavorites,
            ),
        )
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X),
                label = stringResource(R.string.search_hint_sort),
                onClick = onOpenSort,
            ),
        )
        // Select opens options and is the only Optional hint without a trailing side.
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_SELECT),
                label = stringResource(R.string.search_hint_options),
                onClick = onOpenOptions,
                priority = OverlayHintPriority.Optional,
            ),
        )
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_B),
                label = stringResource(R.string.search_hint_close),
                onClick = onClose,
                side = OverlayHintSide.Trailing,
            ),
        )
        add(
            OverlayHint(
                prompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_A),
                label = stringResource(R.string.search_hint_launch),
                onClick = onLaunch,
                side = OverlayHintSide.Trailing,
                priority = OverlayHintPriority.Optional,
            ),
        )
    }
    // The faded tint held in favoriteTint is passed as the keycap tint for every hint, not only
    // the favorites one.
    OverlayHintFooter(
        hints = hints,
        hintSpacing = dimensionResource(R.dimen.search_footer_hint_spacing),
        compactThreshold = ContainerWidthDefaults.SearchHintFooterSqueezed,
        modifier = modifier,
        labelColor = favoriteTint,
    )
}
