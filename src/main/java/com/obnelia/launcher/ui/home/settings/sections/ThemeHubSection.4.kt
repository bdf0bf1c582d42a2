package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.themes.ThemeInstallState
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.designsystem.style.ShoulderTab
import com.obnelia.launcher.ui.home.gameoptions.safeRequestFocus
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.OverlayFocusGuardian
import com.obnelia.launcher.ui.overlay.SlideEdge
import com.obnelia.launcher.utils.getFloatCompat
import kotlinx.coroutines.delay

/**
 * The theme hub window: tabbed theme library and customization shown inside a
 * gamepad overlay, with focus restoration for its tabs and cards.
 */
@Composable
private fun ThemeWindow(
    state: ThemeHubViewModel.UiState,
    buttons: SettingsTabNavigationButtons,
    fetchSnippet: suspend (String) -> String?,
    onDismiss: () -> Unit,
    onTabChange: (String) -> Unit,
    onThemeSelected: (String) -> Unit,
    onInstall: () -> Unit,
    onUninstall: () -> Unit,
    onApply: () -> Unit,
    onSetComponent: (ThemeComponentType, String?) -> Unit,
    onClearComponent: (ThemeComponentType) -> Unit,
    onPick: (navRoute: String, type: ThemeComponentType) -> Unit,
    onReset: () -> Unit,
    onImport: () -> Unit,
    onExport: () -> Unit,
    loadComponent: suspend (String, ThemeComponentType) -> String?,
    loadDefault: suspend (ThemeComponentType) -> String?,
    loadCurrent: suspend () -> String?,
    resolveComponent: suspend (String?, ThemeComponentType) -> String?,
    loadPlatforms: suspend () -> List<ThemeHubViewModel.OverlayPlatformRow>,
    isPaused: Boolean,
) {
    val soundManager = LocalSoundManager.current
    val context = LocalContext.current
    val cardCorner = dimensionResource(R.dimen.theme_card_corner)
    val innerGap = dimensionResource(R.dimen.spacing_small)
    val sectionSpacing = dimensionResource(R.dimen.theme_window_section_spacing)
    val headerToBodyGap = dimensionResource(R.dimen.theme_window_header_body_spacing)
    val resources = context.resources
    // The width fraction comes from a dimen resource read as a float. A value of 0.8 on a 1000 dp
    // wide screen gives 800 dp, which widthIn then caps at the max width.
    val windowWidthFraction = resources.getFloatCompat(R.dimen.theme_window_width_fraction)

    // Index into the tabs list: 0 is installed, 1 is discover, 2 is customize. It is saveable, so
    // it survives recreation, while selectedDetailId below uses plain remember and resets to null.
    var selectedTab by rememberSaveable { mutableStateOf(0) }

    // These requesters keep the same instances across recompositions, so the restore calls below
    // always target the same nodes.
    val tabFocus = remember { FocusRequester() }
    val firstCardFocus = remember { FocusRequester() }
    val focusedCardFocus = remember { FocusRequester() }

    val detailScroll = rememberScrollState()

    // Flag shared with the window content; also gates the focus guardian.
    val cardBankRuleEscape = remember { mutableStateOf(false) }

    // Id of the theme the window's actions refer to.
    var selectedDetailId by remember { mutableStateOf<String?>(null) }

    // Both sorts rerun only when libraryItems is no longer equal to the previous list, not on
    // every recomposition.
    val installedSorted = remember(state.libraryItems) {
        ThemeHubViewModel.installedSorted(state.libraryItems)
    }
    val gallerySorted = remember(state.libraryItems) {
        ThemeHubViewModel.discoverSorted(state.libraryItems)
    }

    val focusedItem = themeWindowFocusedItem(selectedTab, selectedDetailId, installedSorted, gallerySorted)

    val tabInstalledLabel = stringResource(R.string.theme_tab_installed)
    val tabDiscoverLabel = stringResource(R.string.theme_tab_discover)
    val tabCustomizeLabel = stringResource(R.string.theme_tab_customize)

    // Keyed on the sizes rather than the lists, so the tabs are rebuilt only when a badge count or
    // a label changes.
    val tabs = remember(tabInstalledLabel, tabDiscoverLabel, tabCustomizeLabel, installedSorted.size, gallerySorted.size) {
        listOf(
            ShoulderTab(tabInstalledLabel, badgeCount = installedSorted.size),
            ShoulderTab(tabDiscoverLabel, badgeCount = gallerySorted.size),
            ShoulderTab(tabCustomizeLabel),
        )
    }

    // Copied into a local val because a delegated var cannot be smart-cast, and the null check
    // below needs the cast.
    val themeIdForActions = selectedDetailId
    // False when no theme is selected, since a null id is never looked up.
    val isBusy = themeIdForActions != null && themeIdForActions in state.busyThemeIds
    // The customize tab (index 2) is the only non-browse tab.
    val isBrowseTab = selectedTab == 0 || selectedTab == 1
    val removeEnabled = themeRemoveEnabled(
        isInstalledTab = selectedTab == 0,
        isFocusedInstalled = focusedItem != null &&
            focusedItem.state != ThemeInstallState.NOT_INSTALLED,
        isBusy = isBusy,
    )

    GamepadOverlayShell(
        onDismiss = onDismiss,
        focusRequester = firstCardFocus,
        animation = OverlayAnimation.SlideFromEdge(SlideEdge.Top),
        alignment = Alignment.TopCenter,
        modifier = Modifier
            .padding(
                top = dimensionResource(R.dimen.theme_window_top_padding),
                bottom = dimensionResource(R.dimen.theme_window_bottom_padding),
            )
            .fillMaxWidth(windowWidthFraction)
            .widthIn(max = dimensionResource(R.dimen.theme_window_max_width))
            .fillMaxHeight(),
        cornerRadius = dimensionResource(R.dimen.theme_window_corner_radius),
        surfaceVariant = OverlaySurfaceVariant.LargePanel,
    ) {
        ThemeWindowContent(
            buttons = buttons,
            selectedTab = selectedTab,
            soundManager = soundManager,
            onInstall = onInstall,
            onUninstall = onUninstall,
            removeEnabled = removeEnabled,
            focusedItem = focusedItem,
            onTabChange = onTabChange,
            cardBankRuleEscape = cardBankRuleEscape,
            selectedDetailId = selectedDetailId,
            tabs = tabs,
            tabFocus = tabFocus,
            headerToBodyGap = headerToBodyGap,
            sectionSpacing = sectionSpacing,
            isBrowseTab = isBrowseTab,
            state = state,
            onThemeSelected = onThemeSelected,
            installedSorted = installedSorted,
            fetchSnippet = fetchSnippet,
            firstCardFocus = firstCardFocus,
            focusedCardFocus = focusedCardFocus,
            gallerySorted = gallerySorted,
            onApply = onApply,
            detailScroll = detailScroll,
            innerGap = innerGap,
            cardCorner = cardCorner,
            onSetComponent = onSetComponent,
            onClearComponent = onClearComponent,
            onPick = onPick,
            onReset = onReset,
            onExport = onExport,
            loadComponent = loadComponent,
            loadDefault = loadDefault,
            loadCurrent = loadCurrent,
            resolveComponent = resolveComponent,
            loadPlatforms = loadPlatforms,
            onImport = onImport,
        )
    }

    // Restore focus shortly after the selected tab changes.
    LaunchedEffect(selectedTab) {
        // The pause lets the newly shown tab compose and attach its focus requesters before focus
        // is moved. Because the effect is keyed on selectedTab, switching tabs again within 50 ms
        // cancels the pending restore.
        delay(50)
        // focusedItem is the value captured when this effect launched; later recompositions do not
        // update it inside this block.
        restoreWindowFocus(focusedItem, focusedCardFocus, firstCardFocus, tabFocus)
    }

    // Keeps focus inside the window while it is not paused; falls back to the
    // card focus when the tab header cannot take focus.
    OverlayFocusGuardian(
        enabled = !isPaused,
        isInitialized = cardBankRuleEscape.value,
        onRestore = {
            restoreWindowFocus(focusedItem, focusedCardFocus, firstCardFocus, tabFocus)
        },
        onFortify = {
            if (!safeRequestFocus(tabFocus)) {
                restoreWindowFocus(focusedItem, focusedCardFocus, firstCardFocus, tabFocus)
            }
        },
    )
}
