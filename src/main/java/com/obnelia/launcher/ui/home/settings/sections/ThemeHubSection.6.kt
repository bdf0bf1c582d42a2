package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.gamepadScroll
import kotlin.ranges.coerceAtLeast

// Draws the discover tab: its count header, the catalog status banners, and the grid of theme cards.
@Composable
private fun DiscoverTabContent(
    modifier: Modifier,
    list: List<ThemeHubViewModel.LibraryItem>,
    state: ThemeHubViewModel.UiState,
    manager: SoundManager,
    onLoadName: suspend (String) -> String?,
    focusRequester: FocusRequester,
    tag: String,
    detachedFocusRequester: FocusRequester,
    onFilter: (String?) -> Unit,
    onItemClick: (ThemeHubViewModel.LibraryItem) -> Unit,
    onRetry: () -> Unit,
) {
    Column(modifier = modifier) {
        TabSubHeader(stringResource(R.string.theme_discover_count, list.size))
        // The stale banner is skipped while an error is set, so the error banner below is never
        // shown alongside it.
        if (state.catalogStale && !state.catalogError) {
            CatalogRefreshBanner(
                stringResource(R.string.theme_library_stale),
                MaterialTheme.colorScheme.onSurfaceVariant,
                manager,
                onRetry,
            )
        }
        // An error hides the grid even when cached items exist. Loading text appears only while
        // the list is still empty, so a stale list keeps showing during a refresh.
        if (state.catalogError) {
            CatalogRefreshBanner(
                stringResource(R.string.theme_library_error),
                MaterialTheme.colorScheme.error,
                manager,
                onRetry,
            )
        } else if (state.catalogLoading && list.isEmpty()) {
            Text(stringResource(R.string.theme_library_loading), style = MaterialTheme.typography.bodyMedium)
        } else if (list.isEmpty()) {
            Text(stringResource(R.string.theme_library_empty), style = MaterialTheme.typography.bodyMedium)
        } else {
            // This state lives only in this branch, so the scroll position resets whenever the
            // list goes empty and comes back.
            val gridState = androidx.compose.foundation.lazy.grid.rememberLazyGridState()
            val gridSpacing = dimensionResource(R.dimen.theme_discover_grid_spacing)
            // This clearance is subtracted twice from the grid spacing. For example, 16dp spacing
            // with 6dp clearance gives 4dp rows, and clearance of 8dp or more clamps to 0dp.
            val detachedRingClearance = themeCardFocusRingClearance(
                ringGap = dimensionResource(R.dimen.settings_focus_detached_ring_gap),
                borderWidth = dimensionResource(R.dimen.settings_focus_border_width),
            )
            // Row pitch shrinks by the focus-ring clearance on both sides of a card, so the
            // visible vertical gap between rows matches the horizontal gap.
            val rowSpacing = (gridSpacing - detachedRingClearance * 2).coerceAtLeast(0.dp)
            // weight(1f) limits the grid to the height left below the header and banner, which
            // gives gamepadScroll a bounded viewport.
            LazyVerticalGrid(
                columns = rememberThemeGridCells(),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .gamepadScroll(gridState),
                state = gridState,
                contentPadding = PaddingValues(bottom = dimensionResource(R.dimen.theme_window_list_bottom_padding)),
                verticalArrangement = Arrangement.spacedBy(rowSpacing),
                horizontalArrangement = Arrangement.spacedBy(gridSpacing),
            ) {
                // The discover tab always passes mapTabActive as true.
                themeCards(
                    cards = list,
                    state = state,
                    soundManager = manager,
                    onLoadName = onLoadName,
                    requester = focusRequester,
                    systemId = tag,
                    detachedFocusRequester = detachedFocusRequester,
                    mapTabActive = true,
                    onFilter = onFilter,
                    onAction = onItemClick,
                )
            }
        }
    }
}
