/*
 * Builds the search overlay panel as one Compose column: the query field, filter chips, a status
 * line, the result list or an empty message, and footer hints. The constructor holds callbacks and
 * mutable state holders that the caller owns. invoke reads these holders during composition and
 * writes focus and input flags back into them. Key events reach the column through
 * handlePreviewKey before any child sees them. Focus links the field, the first result row and the
 * footer actions through the shared holders firstRowPresence and focusedResultIndex.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.components.rememberGamepadTextFieldState
import com.obnelia.launcher.ui.home.GameTile
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.OverlayPainterCache
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import com.obnelia.launcher.ui.overlay.LocalOverlayTextEditingTracker

/**
 * Composable content shown inside the search overlay: header (query + clear),
 * filter chips, result count, list, footer hints.
 */
@Suppress("CyclomaticComplexMethod")
internal class SearchOverlayContent(
    private val cycleSort: () -> Unit,
    private val toggleFavorites: () -> Unit,
    private val cyclePlatform: (Int) -> Unit,
    private val panelHasFocus: MutableState<Boolean>,
    private val lastInputWasTouch: MutableState<Boolean>,
    private val viewModel: SearchViewModel,
    private val searchFieldFocusRequester: FocusRequester,
    private val hairline: Color,
    private val dropdownHost: GamepadDropdownHostState,
    private val panelPadding: Dp,
    private val uiState: State<SearchViewModel.SearchUiState>,
    private val soundManager: SoundManager,
    private val onOpenGameOptions: (GameTile) -> Unit,
    private val onLaunchGame: (GameTile) -> Unit,
    private val firstRowFocusRequester: FocusRequester,
    private val firstRowPresence: MutableState<Int>,
    private val listState: LazyListState,
    private val resultsAreaHasFocus: MutableState<Boolean>,
    private val overlayCache: OverlayPainterCache,
    private val restoreFocusIndex: Int,
    private val restoredRowFocusRequester: FocusRequester,
    private val focusedResultIndex: MutableState<Int>,
) {
    /**
     * Draws the whole panel; requestDismiss is passed to the footer's back hint, so the caller
     * decides how the overlay closes.
     */
    @Composable
    operator fun invoke(requestDismiss: () -> Unit) {
        // The tracker is read here, in composable scope, because the key handler below is a plain
        // lambda that cannot read composition locals itself.
        val tracker = LocalOverlayTextEditingTracker.current
        // The column-level modifiers see everything inside the panel. panelHasFocus stays true
        // while any descendant holds focus. The preview key handler runs before the focused
        // child's own key handling, and its Boolean result decides whether the event is consumed
        // there.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .onFocusChanged { panelHasFocus.value = it.hasFocus }
                    .pointerInput(Unit, SearchOverlayPointerHandler(lastInputWasTouch))
                    .onPreviewKeyEvent { event ->
                        SearchOverlayKeyHandler(
                            textEditingTracker = tracker,
                            cycleSort = cycleSort,
                            toggleFavorites = toggleFavorites,
                            cyclePlatform = cyclePlatform,
                            lastInputWasTouch = lastInputWasTouch,
                        )(event)
                    },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // titleMedium is used for both the typed text and the placeholder, so both sit at the
            // same size in the field.
            val queryStyle = MaterialTheme.typography.titleMedium
            // A clear button is shown in the field while the query is non-empty.
            GamepadOutlinedTextField(
                value = uiState.value.query,
                onValueChange = remember(viewModel) {
                    // A new callback object on every recomposition would restart the field;
                    // remembering it per viewModel gives the field the same callback each time.
                    SearchQueryChangedHandler(viewModel)
                },
                state = rememberGamepadTextFieldState(),
                placeholder = { Text("", style = queryStyle) },
                leadingIcon = { Icon(imageVector = Icons.Filled.Search, contentDescription = null) },
                singleLine = true,
                textStyle = queryStyle,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                trailingIcon =
                    if (uiState.value.query.isNotEmpty()) {
                        {
                            // viewModel::onClearQuery is passed directly; the button disappears on
                            // the next recomposition once the query becomes empty.
                            SearchClearButton(viewModel)()
                        }
                    } else {
                        // Null removes the trailing slot entirely instead of leaving an empty icon
                        // area.
                        null
                    },
                contentPadding =
                    PaddingValues(
                        horizontal = dimensionResource(R.dimen.search_field_content_padding_horizontal),
                        vertical = dimensionResource(R.dimen.search_field_content_padding_vertical),
                    ),
                colors =
                    OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.05f),
                        unfocusedContainerColor = Color.Transparent,
                        cursorColor = MaterialTheme.colorScheme.primary,
                        focusedBorderColor = Color.Transparent,
                        unfocusedBorderColor = Color.Transparent,
                        disabledBorderColor = Color.Transparent,
                        errorBorderColor = Color.Transparent,
                        focusedLeadingIconColor = MaterialTheme.colorScheme.primary,
                        unfocusedLeadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                shape =
                    RoundedCornerShape(
                        dimensionResource(R.dimen.search_field_corner_radius),
                    ),
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = dimensionResource(R.dimen.search_field_horizontal_padding),
                            vertical = dimensionResource(R.dimen.search_field_vertical_padding),
                        ).focusRequester(searchFieldFocusRequester)
                        // Down moves to the first result row once it is present.
                        .focusProperties {
                            // This block is evaluated when focus moves, so it reads the current
                            // firstRowPresence rather than the value at composition time.
                            down =
                                if (firstRowPresence.value <= 0) {
                                    // With a presence of 0 or less there is no row to target, so
                                    // Down falls back to the default focus search.
                                    FocusRequester.Default
                                } else {
                                    // With a presence of 1 or more, for example, Down jumps
                                    // straight to the requester attached to the first result row.
                                    firstRowFocusRequester
                                }
                        },
            )

            // Separates the query header from the filter chips.
            HorizontalDivider(color = hairline)

            // The chips receive a snapshot of uiState.value, but they share the same
            // toggleFavorites callback as the preview key handler and the footer.
            SearchFilterChips(
                state = uiState.value,
                model = viewModel,
                dropdownHostState = dropdownHost,
                onFavoritesToggle = toggleFavorites,
                modifier =
                    Modifier.padding(
                        horizontal = panelPadding,
                        vertical = dimensionResource(R.dimen.search_filter_row_vertical_padding),
                    ),
            )

            // In the default-recents state the header names the section instead of counting
            // entries.
            val statusText =
                if (uiState.value.isDefaultRecents) {
                    stringResource(R.string.search_section_recent)
                } else {
                    // The size is passed twice: once as count to choose the plural form and once
                    // as the format argument, so 1 result uses the singular form with "1"
                    // inserted.
                    pluralStringResource(
                        id = R.plurals.search_results_count,
                        count = uiState.value.results.size,
                        uiState.value.results.size,
                    )
                }
            // The status line is dimmed to 60% onSurface so it reads as secondary to the results.
            Text(
                text = statusText,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                modifier =
                    Modifier.padding(
                        start = panelPadding,
                        end = panelPadding,
                        bottom = dimensionResource(R.dimen.search_section_header_bottom_padding),
                    ),
            )

            // weight(1f) gives this box all the height left between the header and the footer, so
            // the list scrolls instead of pushing the footer off screen.
            Box(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // The branches are checked in order, so the empty message only appears when both
                // conditions below hold.
                when {
                    // An empty result list while loading goes to the else branch and draws an
                    // empty list, so "no results" does not appear before a search has finished.
                    uiState.value.results.isEmpty() && !uiState.value.isLoading -> {
                        // An empty recents list and an empty search get different messages.
                        val msg =
                            if (uiState.value.isDefaultRecents) {
                                stringResource(R.string.search_empty_recents)
                            } else {
                                stringResource(R.string.search_no_results)
                            }
                        SearchEmptyState(text = msg, modifier = Modifier.align(Alignment.Center))
                    }
                    else -> {
                        // The thumb fades between 0.45 alpha while the list is scrolling and 0.18
                        // when it is idle.
                        val scrollbarAlpha by animateFloatAsState(
                            targetValue = if (listState.isScrollInProgress) 0.45f else 0.18f,
                            label = "searchScrollbarAlpha",
                        )
                        // The thumb color is rebuilt on every animation frame from the current
                        // alpha.
                        val thumbColor =
                            MaterialTheme.colorScheme.onSurface.copy(alpha = scrollbarAlpha)
                        // listState comes from the caller, so the scroll position is kept across
                        // recompositions of this content.
                        LazyColumn(
                            state = listState,
                            modifier =
                                Modifier
                                    .fillMaxSize()
                                    // D-pad aware list scrolling.
                                    .gamepadScroll(lazyListState = listState)
                                    .onFocusChanged {
                                        // This is true whenever any row inside the list holds
                                        // focus, not only the list node itself.
                                        resultsAreaHasFocus.value = it.hasFocus
                                    }
                                    // Scrollbar thumb along the list edge.
                                    .searchListScrollbar(
                                        state = listState,
                                        color = thumbColor,
                                        width = dimensionResource(R.dimen.search_scrollbar_width),
                                        minThumbHeight =
                                            dimensionResource(R.dimen.search_scrollbar_min_thumb_height),
                                    ),
                            contentPadding =
                                PaddingValues(
                                    horizontal =
                                        dimensionResource(R.dimen.search_result_list_horizontal_padding),
                                ),
                            // Row gaps come from the arrangement, not per-row padding.
                            verticalArrangement =
                                Arrangement.spacedBy(
                                    dimensionResource(R.dimen.search_result_row_spacing),
                                ),
                        ) {
                            // The list is read once per content block, so the key lambda and the
                            // item lambda index into the same snapshot of results.
                            val results = uiState.value.results
                            items(
                                count = results.size,
                                key = { idx ->
                                    val g = results[idx]
                                    // Key on the (platformId, id) pair.
                                    "${g.platformId}:${g.id}"
                                },
                            ) { index ->
                                SearchOverlayItem(
                                    items = results,
                                    overlayCache = overlayCache,
                                    onLaunchGame = onLaunchGame,
                                    viewModel = viewModel,
                                    onOpenGameOptions = onOpenGameOptions,
                                    firstRowFocusRequester = firstRowFocusRequester,
                                    restoreFocusIndex = restoreFocusIndex,
                                    restoredRowFocusRequester = restoredRowFocusRequester,
                                    firstRowPresence = firstRowPresence,
                                    uiState = uiState,
                                    lastInputWasTouch = lastInputWasTouch,
                                    focusedResultIndex = focusedResultIndex,
                                ).invoke(this, index)
                            }
                        }
                    }
                }
            }

            // Separates the results area from the footer hints.
            HorizontalDivider(color = hairline)

            // Focused result and its index; an out-of-range focus falls back to the first result.
            val primaryTarget = remember(uiState) {
                {
                    // Read at call time, so the footer acts on whichever row was focused last.
                    val focused = focusedResultIndex.value
                    // With 3 results, a focused index of -1 or 5 resolves to 0, while 2 stays 2.
                    val index =
                        if (focused >= 0 && focused < uiState.value.results.size) {
                            focused
                        } else {
                            0
                        }
                    // getOrNull gives (null, 0) when the list is empty, and the footer actions
                    // then do nothing.
                    uiState.value.results.getOrNull(index) to index
                }
            }

            // The footer's platform hint always steps forward by 1, and favorites and sort share
            // the same callbacks as the key handler.
            SearchFooterHints(
                modifier =
                    Modifier.padding(
                        horizontal = panelPadding,
                        vertical = dimensionResource(R.dimen.search_footer_vertical_padding),
                    ),
                onOpenPlatform = { cyclePlatform(1) },
                onToggleFavorites = toggleFavorites,
                onOpenSort = cycleSort,
                onOpenOptions = {
                    val (target, index) = primaryTarget()
                    if (target != null) {
                        // The sound plays only when a target exists, so pressing the action on an
                        // empty list stays silent.
                        soundManager.play(SoundEvent.Select)
                        // The index is saved before the options open, so the view model already
                        // holds the resolved index, which may be the fallback 0.
                        viewModel.saveFocusedResultIndex(index)
                        // Opens the options for the resolved target rather than launching it
                        // directly.
                        onOpenGameOptions(target)
                    }
                },
                onClose = requestDismiss,
                onLaunch = {
                    val target = primaryTarget().first
                    if (target != null) {
                        // Direct launch skips the sound and the index save that the primary action
                        // performs, and passes the same resolved target.
                        onLaunchGame(target)
                    }
                },
            )
        }
    }
}
