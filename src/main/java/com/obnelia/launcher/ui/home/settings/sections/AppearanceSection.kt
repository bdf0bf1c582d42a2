/*
 * Renders the appearance settings as three tabs inside a shared tabbed section: theme, platform
 * browser and games view. The caller owns which tab is shown. It passes `tab` in and hears about
 * changes through `onTabSelected`. For the active tab, a focus requester keyed to that tab's node
 * id is remembered and handed to the tab's content. Each tab reads its own slice of
 * `SettingsUiState` and reports edits through its own callbacks object.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.entities.UserCollection
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.AppearanceTab
import com.obnelia.launcher.ui.home.settings.SettingsTab
import com.obnelia.launcher.ui.home.settings.SettingsTabbedSection
import com.obnelia.launcher.ui.home.settings.navigation.rememberSettingsNodeFocusRequester
import com.obnelia.launcher.ui.modifiers.settingsSectionScroll

/**
 * Focus node id for the theme tab's first element; the three ids differ, so each tab gets its own
 * focus target.
 */
internal const val APPEARANCE_NODE_THEME = "appearance.theme.first"

internal const val APPEARANCE_NODE_PLATFORM_BROWSER = "appearance.platform_browser.first"

internal const val APPEARANCE_NODE_GAMES_VIEW = "appearance.games_view.first"

/**
 * `onTabSelected` and the navigation buttons have no default and must be supplied. The other
 * optional parameters default to no collections, the theme tab and a no-op overlays action.
 */
@Composable
internal fun AppearanceSettingsSection(
    settingsUiState: SettingsUiState,
    themeCallbacks: AppearanceThemeCallbacks,
    platformBrowserCallbacks: AppearancePlatformBrowserCallbacks,
    gamesViewCallbacks: AppearanceGamesViewCallbacks,
    userCollections: List<UserCollection> = emptyList(),
    tab: AppearanceTab = AppearanceTab.Theme,
    onTabSelected: (AppearanceTab) -> Unit,
    settingsTabNavigationButtons: SettingsTabNavigationButtons,
    onManageOverlaysPerPlatform: () -> Unit = {},
) {
    // Read once here and passed down, so every tab receives the same sound manager as a parameter.
    val soundManager = LocalSoundManager.current
    // Each tab's `selected` flag compares against the `tab` parameter, and a click only calls
    // `onTabSelected`.
    SettingsTabbedSection(
        selectedTab = tab,
        tabs = listOf(
            SettingsTab(
                label = stringResource(R.string.appearance_tab_theme),
                selected = tab == AppearanceTab.Theme,
                onClick = { onTabSelected(AppearanceTab.Theme) },
            ),
            SettingsTab(
                label = stringResource(R.string.appearance_tab_platforms),
                selected = tab == AppearanceTab.PlatformBrowser,
                onClick = { onTabSelected(AppearanceTab.PlatformBrowser) },
            ),
            SettingsTab(
                label = stringResource(R.string.appearance_tab_games),
                selected = tab == AppearanceTab.GamesView,
                onClick = { onTabSelected(AppearanceTab.GamesView) },
            ),
        ),
        tabNavigationButtons = settingsTabNavigationButtons,
    ) { activeTab ->
        val initialFocusNodeId = when (activeTab) {
            AppearanceTab.Theme -> APPEARANCE_NODE_THEME
            AppearanceTab.PlatformBrowser -> APPEARANCE_NODE_PLATFORM_BROWSER
            AppearanceTab.GamesView -> APPEARANCE_NODE_GAMES_VIEW
        }
        // Both `nodeId` and the candidate list name one id, for example
        // `APPEARANCE_NODE_GAMES_VIEW` on the games tab.
        val rememberRequester = rememberSettingsNodeFocusRequester(
            nodeId = initialFocusNodeId,
            candidateNodeIds = listOf(initialFocusNodeId),
        )
        // Padding comes after the scroll modifier, so the 16dp inset sits inside the scrolled
        // content, with 12dp between children.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .settingsSectionScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            when (activeTab) {
                // Only the theme tab receives the per-platform overlays action, passed as
                // `action`.
                AppearanceTab.Theme -> AppearanceThemeTab(
                    state = settingsUiState.toAppearanceThemeState(),
                    callbacks = themeCallbacks,
                    soundManager = soundManager,
                    requester = rememberRequester,
                    action = onManageOverlaysPerPlatform,
                )

                AppearanceTab.PlatformBrowser -> AppearancePlatformBrowserTab(
                    state = settingsUiState.toAppearancePlatformBrowserState(),
                    callbacks = platformBrowserCallbacks,
                    soundManager = soundManager,
                    firstItemFocusRequester = rememberRequester,
                )

                // Only the games view tab takes `userCollections`.
                AppearanceTab.GamesView -> AppearanceGamesViewTab(
                    state = settingsUiState.toAppearanceGamesViewState(),
                    callbacks = gamesViewCallbacks,
                    userCollections = userCollections,
                    soundManager = soundManager,
                    firstElementFocusRequester = rememberRequester,
                )
            }
        }
    }
}
