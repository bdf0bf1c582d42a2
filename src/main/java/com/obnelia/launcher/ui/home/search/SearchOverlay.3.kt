/*
 * Builds the search overlay's filter chip row and two helpers that move the sort order or the
 * single-platform filter one position at a time. Both helpers read the current SearchUiState
 * through a State, play the tab-switch sound and then pass the new value to SearchViewModel. The
 * chip row measures its own width and stores it in composition state, so every dropdown it opens
 * is no wider than the row. Dropdown chips open their menus through the shared
 * GamepadDropdownHostState.
 */
package com.obnelia.launcher.ui.home.search

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.usecase.SearchSort
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel
import com.obnelia.launcher.ui.modifiers.detachedFocusRingInset
import com.obnelia.launcher.ui.modifiers.edgeFocusInsetScroll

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
private fun SearchFilterChips(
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
                            ringInset = detachedRingInset,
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
            activeCount = selectedLabels.size.takeIf { it >= 2 },
            active = selected.isNotEmpty(),
        ) { triggerFocusRequester: FocusRequester, anchorBoundsProvider: () -> Rect, onDismissed: () -> Unit ->
            showPlatformDropdown(model, dropdownHostState, dropdownWidth, triggerFocusRequester, anchorBoundsProvider, onDismissed, allPlatforms)
        }
        SearchFavoritesChip(
            favoritesOnly = state.filters.favoritesOnly,
            onToggle = onFavoritesToggle,
        )
        // Any sort other than Relevance marks the chip active, whatever its direction.
        val sortActive: Boolean = state.sort != SearchSort.Relevance
        // On wider screens the longest sort label is passed as subLabel. Compact screens pass none
        // and cap the chip width instead.
        SearchDropdownChip(
            modifier = if (isCompactScreen) compactChipModifier else Modifier,
            label = sortLabels.getValue(currentSortOption(state.sort, state.sortDescending)),
            active = sortActive,
            icon = Icons.Filled.SwapVert,
            subLabel = if (isCompactScreen) null else sortLabels.values.maxByOrNull { it.length },
        ) { anchor: FocusRequester, anchorBounds: () -> Rect, onDismissRequest: () -> Unit ->
            dropdownHostState.show(dropdownWidth, anchor, anchorBounds, onDismissRequest) {
                // The menu content receives the state snapshot and label map that were current
                // when the chip was composed.
                SearchSortDropdownContent(state, model, dropdownHostState, sortLabels)
            }
        }
        // The Genre chip is left out when no genres are offered. On wider screens it takes a
        // weighted share of the remaining width without being forced to fill it.
        if (state.genreOptions.isNotEmpty()) {
            SearchGenreChip(
                state = state,
                model = model,
                dropdownHostState = dropdownHostState,
                dropdownWidth = dropdownWidth,
                anyGenreLabel = anyGenre,
                modifier = if (isCompactScreen) compactChipModifier else Modifier.weight(1f, fill = false),
            )
        }
    }
}
