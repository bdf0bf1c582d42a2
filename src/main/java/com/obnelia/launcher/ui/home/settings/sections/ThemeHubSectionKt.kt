/*
 * Renders the installed-themes tab of a theme hub: a header with the theme count, then either an
 * empty-state message or a lazy grid of theme cards. InstalledTabContent owns the grid state and
 * spacing, then hands card emission to the themeCards grid-scope extension, which takes a
 * discoverTab flag so it can also serve a discover tab. Each card looks up its per-theme status in
 * the UiState by theme id. Two FocusRequesters are wired in: one to the first card and one to the
 * card whose id equals focusedThemeId.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.modifiers.gamepadScroll

@Composable
internal fun InstalledTabContent(
    modifier: Modifier,
    installed: List<ThemeHubViewModel.LibraryItem>,
    ui: ThemeHubViewModel.UiState,
    soundManager: SoundManager,
    previewResolver: suspend (id: String) -> String?,
    firstCardFocus: FocusRequester,
    focusedThemeId: String?,
    focusedCardFocus: FocusRequester,
    onOpenDetail: (String) -> Unit,
    onItemFocused: (ThemeHubViewModel.LibraryItem) -> Unit,
) {
    Column(modifier = modifier) {
        // The header is shown even when the list is empty, so a zero count appears above the empty
        // message.
        TabSubHeader(
            stringResource(R.string.theme_installed_count, installed.size),
        )
        if (installed.isEmpty()) {
            Text(
                text = stringResource(R.string.theme_installed_empty),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // Hoisted grid state drives gamepad scrolling of the grid.
            val gridState = rememberLazyGridState()
            // Each card is padded vertically by the focus-ring clearance, so
            // subtract it from the row gap to keep the visible spacing
            // constant as the clearance grows.
            val ringClearance = themeCardFocusRingClearance(
                dimensionResource(R.dimen.settings_focus_detached_ring_gap),
                dimensionResource(R.dimen.settings_focus_border_width),
            )
            val baseGridGap = dimensionResource(R.dimen.theme_discover_grid_spacing)
            // Example: with a 16dp base gap and 6dp ring clearance, each card adds 6dp above and
            // below, so the row gap becomes 16 - 12 = 4dp; if the clearance is more than half the
            // gap, the result clamps to 0dp rather than going negative.
            val gridGap = (baseGridGap - ringClearance * 2).coerceAtLeast(0.dp)
            // weight(1f) lets the grid fill the Column height left under the header, so it scrolls
            // inside that space.
            LazyVerticalGrid(
                columns = rememberThemeGridCells(),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .gamepadScroll(gridState),
                state = gridState,
                contentPadding = PaddingValues(bottom = dimensionResource(R.dimen.theme_window_list_bottom_padding)),
                verticalArrangement = Arrangement.spacedBy(gridGap),
                horizontalArrangement = Arrangement.spacedBy(baseGridGap),
            ) {
                themeCards(
                    items = installed,
                    ui = ui,
                    soundManager = soundManager,
                    previewResolver = previewResolver,
                    firstCardFocus = firstCardFocus,
                    focusedThemeId = focusedThemeId,
                    focusedCardFocus = focusedCardFocus,
                    discoverTab = false,
                    onOpenDetail = onOpenDetail,
                    onItemFocused = onItemFocused,
                )
            }
        }
    }
}

/**
 * Adds one ThemeGridCard per item to the enclosing lazy grid; callers supply focus anchors and
 * per-card callbacks.
 */
internal fun LazyGridScope.themeCards(
    items: List<ThemeHubViewModel.LibraryItem>,
    ui: ThemeHubViewModel.UiState,
    soundManager: SoundManager,
    previewResolver: suspend (id: String) -> String?,
    firstCardFocus: FocusRequester,
    focusedThemeId: String?,
    focusedCardFocus: FocusRequester,
    discoverTab: Boolean,
    onOpenDetail: (String) -> Unit,
    onItemFocused: (ThemeHubViewModel.LibraryItem) -> Unit,
) {
    // Keying by theme id keeps each card's remembered state tied to its theme when the list
    // reorders; Compose lazy layouts require these keys to be unique.
    items(
        items = items,
        key = { it.id },
    ) { item ->
        // Focus callback bound to this card's item.
        val onFocus = remember(onItemFocused, item) {
            { onItemFocused(item) }
        }
        // Usage, busy and transfer values are read from ui on each recomposition, so a change in
        // UiState updates the matching card.
        val usage = ui.usageState(item)
        val busy = item.id in ui.busyThemeIds
        // Null when the transfers map has no entry for this theme.
        val transferMsg = ui.transfers[item.id]
        val ringGap = dimensionResource(R.dimen.settings_focus_detached_ring_gap)
        val borderWidth = dimensionResource(R.dimen.settings_focus_border_width)
        // Uses the same clearance as InstalledTabContent, so the vertical padding below matches
        // what was taken off the row gap.
        val ringClearance = themeCardFocusRingClearance(ringGap, borderWidth)
        ThemeGridCard(
            item = item,
            usageState = usage,
            isFocused = item.id == focusedThemeId,
            soundManager = soundManager,
            previewResolver = previewResolver,
            onOpenDetail = onOpenDetail,
            onFocused = onFocus,
            isInstalledTab = !discoverTab,
            modifier = Modifier
                // Attach the anchor FocusRequester to whatever card
                // is currently first in the list.
                .let { base ->
                    if (item.id == items.firstOrNull()?.id) {
                        base.focusRequester(firstCardFocus)
                    } else {
                        base
                    }
                }
                .let { base ->
                    // Focus-restore anchor: attach to the card whose id
                    // matches the remembered focused theme.
                    if (item.id == focusedThemeId) {
                        base.focusRequester(focusedCardFocus)
                    } else {
                        base
                    }
                }
                // Vertical room for the focus ring painted outside the card.
                .padding(vertical = ringClearance),
            transfer = transferMsg,
        )
    }
}
