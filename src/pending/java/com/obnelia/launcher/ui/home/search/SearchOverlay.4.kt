package com.obnelia.launcher.ui.home.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.ui.home.GamepadDropdownAlignment
import com.obnelia.launcher.ui.home.GamepadDropdownConfig
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.GamepadDropdownOption
import com.obnelia.launcher.ui.home.viewmodels.SearchViewModel

/**
 * The platform chip appears only when showPlatformFilter is set. The sort chip is hidden in
 * favorites mode. The genre chip appears only when showGenreFilter is set.
 */
@Composable
internal fun SearchFilterChips(
    uiState: SearchViewModel.SearchUiState,
    viewModel: SearchViewModel,
    dropdownHostState: GamepadDropdownHostState,
    isFavoritesMode: Boolean,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    // Starts at 140.dp and changes only when the sort chip is laid out. In favorites mode the sort
    // chip is absent, so every dropdown keeps the 140.dp default.
    var chipEstimatedWidthDp by remember { mutableStateOf(140.dp) }
    // The onOpen lambdas capture this plain value. A measured width writes the state, which
    // triggers a recomposition that rebuilds them with the new width.
    val chipEstimatedWidth = chipEstimatedWidthDp

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (uiState.showPlatformFilter) {
            // Resolved here because stringResource needs composition. The non-composable dropdown
            // builder receives it as a plain String.
            val platformLabel = stringResource(R.string.search_filter_all_platforms)
            // The chip is active as soon as one platform is selected. A count badge appears only
            // from two selections up.
            SearchDropdownChip(
                text = searchPlatformFilterLabel(uiState, platformLabel),
                active = uiState.filters.platformIds.isNotEmpty(),
                count = searchPlatformFilterCount(uiState),
                onOpen = { triggerFocusRequester, anchorBoundsProvider, onDismissed ->
                    showPlatformDropdown(viewModel, dropdownHostState, chipEstimatedWidth, triggerFocusRequester, anchorBoundsProvider, onDismissed, platformLabel)
                },
            )
        }

        // Sort selector.
        if (!isFavoritesMode) {
            val sortLabel = stringResource(R.string.search_sort_button)
            // Every entry of SORT_OPTIONS must be a key here, because the options below read their
            // labels with getValue, which throws for a missing key.
            val sortLabels = mapOf(
                SORT_OPTIONS[0] to stringResource(R.string.search_sort_relevance),
                SORT_OPTIONS[1] to stringResource(R.string.search_sort_name_asc),
                SORT_OPTIONS[2] to stringResource(R.string.search_sort_name_desc),
                SORT_OPTIONS[3] to stringResource(R.string.search_sort_newest),
                SORT_OPTIONS[4] to stringResource(R.string.search_sort_oldest),
                SORT_OPTIONS[5] to stringResource(R.string.search_sort_rating),
                SORT_OPTIONS[6] to stringResource(R.string.search_sort_last_played),
                SORT_OPTIONS[7] to stringResource(R.string.search_sort_platform_asc),
            )
            // Always drawn as inactive. Its measured width feeds chipEstimatedWidthDp. The
            // selected entry is chosen by comparing each option with currentSortOption built from
            // the current sort and direction.
            SearchDropdownChip(
                text = sortLabel,
                active = false,
                modifier = Modifier
                    .onGloballyPositioned { chipEstimatedWidthDp = with(density) { it.size.width.toDp() } },
                onOpen = { triggerFocusRequester, anchorBoundsProvider, onDismissed ->
                    val activeSort = currentSortOption(uiState.sort, uiState.sortDescending)
                    val options = SORT_OPTIONS.map { option ->
                        GamepadDropdownOption(
                            id = "${option.sort.name}_${option.descending}",
                            text = sortLabels.getValue(option),
                            selected = option == activeSort,
                            onClick = { viewModel.onSortChanged(option.sort, option.descending) },
                        )
                    }
                    dropdownHostState.show(
                        GamepadDropdownConfig(
                            options = options,
                            width = chipEstimatedWidth,
                            triggerFocusRequester = triggerFocusRequester,
                            anchorBoundsProvider = anchorBoundsProvider,
                            alignment = GamepadDropdownAlignment.Start,
                            onDismissed = onDismissed,
                        )
                    )
                },
            )
        }

        // Genre-specific filter.
        if (uiState.showGenreFilter) {
            // Receives the same shared width as the other dropdowns, so all menus open at the sort
            // chip's width.
            SearchGenreChip(
                uiState = uiState,
                model = viewModel,
                hostState = dropdownHostState,
                triggerWidth = chipEstimatedWidth,
                anyGenreLabel = stringResource(R.string.search_filter_any_genre),
            )
        }
    }
}

/**
 * With no selection, returns the all-platforms label. With more than one selection, it returns
 * whatever searchFilterLabel builds from the count. With exactly one selection it returns the
 * name of that id found in platformOptions. Example: id [b] where b is known gives b's name,
 * and if it is not known it falls back to the all-platforms label.
 */
@Composable
private fun searchPlatformFilterLabel(
    uiState: SearchViewModel.SearchUiState,
    allPlatformsLabel: String,
): String {
    if (uiState.filters.platformIds.isEmpty()) return allPlatformsLabel
    if (uiState.filters.platformIds.size > 1) return searchFilterLabel(uiState.filters.platformIds.size)
    return uiState.filters.platformIds
        .firstNotNullOfOrNull { id -> uiState.platformOptions.firstOrNull { it.id == id }?.name }
        ?: allPlatformsLabel
}

/**
 * One or no selection gives null, so no badge is shown; three selections give 3.
 */
private fun searchPlatformFilterCount(uiState: SearchViewModel.SearchUiState): Int? =
    uiState.filters.platformIds.size.takeIf { it >= 2 }
