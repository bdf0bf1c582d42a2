/*
 * Builds the games-view settings tab as a vertical stack of four blocks: global game options, a
 * view-mode picker, a card of options for the selected mode, and a card listing platform view
 * overrides. Every displayed value is read from the single AppearanceGamesViewState, and changes
 * are passed out through the callbacks groups instead of being held here. The tab therefore
 * re-renders with whatever new state the caller supplies. Mode-specific blocks take the carousel,
 * list or grid callback group, and the rest take the common group. The same soundManager is handed
 * to every block except the overrides card.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.ui.home.GameViewMode
import com.obnelia.launcher.ui.home.labelResId
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

// ---------------------------------------------------------------------------
// Orchestrator — Games View tab (mode + per-mode options).
// ---------------------------------------------------------------------------
@Composable
fun AppearanceGamesViewTab(
    state: AppearanceGamesViewState,
    callbacks: AppearanceGamesViewCallbacks,
    userCollections: List<UserCollection> = emptyList(),
    soundManager: SoundManager,
    firstElementFocusRequester: FocusRequester? = null,
) {
    // Both dimensions are resolved once and reused by both cards below, so they share one inner
    // padding and one item gap.
    val innerPadding = dimensionResource(R.dimen.settings_card_inner_padding)
    val itemSpacing = dimensionResource(R.dimen.settings_item_spacing)

    // Only this first block receives firstElementFocusRequester, which is optional and null by
    // default, so any focus requested on entering the tab targets its first item.
    GamesViewGlobalSection(
        gameSortOrder = state.gameSortOrder,
        onGameSortOrderChanged = callbacks.common.onGameSortOrderChanged,
        titleOverflowMode = state.titleOverflowMode,
        onTitleOverflowModeChanged = callbacks.common.onTitleOverflowModeChanged,
        showGameCounter = state.showGameCounter,
        onShowGameCounterChanged = callbacks.common.onShowGameCounterChanged,
        launchAnimationEnabled = state.launchAnimationEnabled,
        onLaunchAnimationEnabledChanged = callbacks.common.onLaunchAnimationEnabledChanged,
        soundManager = soundManager,
        firstItemFocusRequester = firstElementFocusRequester,
    )

    // The gap between blocks equals the item spacing used inside the cards, keeping vertical
    // rhythm uniform.
    Spacer(Modifier.height(itemSpacing))

    SettingsSectionCard(
        title = stringResource(R.string.settings_appearance_view_mode),
        description = stringResource(R.string.settings_appearance_view_mode_desc),
        modifier = Modifier.fillMaxWidth(),
        contentPadding = innerPadding,
        spacing = itemSpacing,
    ) {
        // The options are all GameViewMode entries in declaration order. The labels here are the
        // raw enum names, while the per-mode card title uses labelResId, so the two texts can
        // differ.
        SettingsOptionRow(
            options = GameViewMode.entries,
            selectedOption = state.gameViewMode,
            onOptionSelected = callbacks.common.onGameViewModeChanged,
            optionLabel = { it.name },
            soundManager = soundManager,
        )
    }

    Spacer(Modifier.height(itemSpacing))

    // Per-mode options card: title and content both follow `state.gameViewMode`,
    // so picking a new view mode swaps the title and the body. The card holds
    // only the settings for the currently selected mode; override clearing
    // lives in the Overrides section below.
    SettingsSectionCard(
        title =
            stringResource(
                R.string.settings_games_view_group_mode,
                stringResource(state.gameViewMode.labelResId()),
            ),
        description = stringResource(R.string.settings_games_view_group_mode_desc),
        modifier = Modifier.fillMaxWidth(),
        contentPadding = innerPadding,
        spacing = itemSpacing,
    ) {
        // The branch passes only that mode's config and callback group. Changing mode therefore
        // drops the previous mode's options composable from composition and composes the new one.
        when (state.gameViewMode) {
            // The carousel branch receives carouselLayoutConfig together with callbacks.carousel.
            GameViewMode.Carousel ->
                CarouselLayoutOptions(
                    carouselLayoutConfig = state.carouselLayoutConfig,
                    callbacks = callbacks.carousel,
                    soundManager = soundManager,
                )
            // The list branch receives listLayoutConfig together with callbacks.list.
            GameViewMode.List ->
                ListLayoutOptions(
                    listLayoutConfig = state.listLayoutConfig,
                    callbacks = callbacks.list,
                    soundManager = soundManager,
                )
            // The grid branch receives gridLayoutConfig together with callbacks.grid.
            GameViewMode.Grid ->
                GridLayoutOptions(
                    gridLayoutConfig = state.gridLayoutConfig,
                    callbacks = callbacks.grid,
                    soundManager = soundManager,
                )
        }
    }

    // When the caller omits userCollections, the overrides block gets an empty list alongside
    // state.platforms. Both removal actions come from the common callback group.
    Spacer(Modifier.height(itemSpacing))

    // Overrides live in their own card at the bottom so reset/clear actions are
    // visually separated from the mode-specific options above.
    GamesViewOverridesSection(
        platformViewOverrides = state.platformViewOverrides,
        allPlatforms = state.platforms,
        userCollections = userCollections,
        onRemoveOverride = callbacks.common.onRemovePlatformViewOverride,
        onRemoveAllOverrides = callbacks.common.onRemoveAllViewOverrides,
    )
}
