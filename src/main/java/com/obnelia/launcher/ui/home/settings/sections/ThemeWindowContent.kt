/*
 * Assembles the theme hub window from the state, focus requesters, callbacks and suspend resolvers
 * it is given in its constructor, and does nothing with them except wire them into child
 * composables. Calling the instance composes a header, a body that switches on the selected tab,
 * toasts drawn over that body, a divider and a footer. Three caller-owned MutableState values are
 * shared: selectedTab drives which body shows, focusedThemeId records the last focused card, and
 * windowHasFocus reports whether focus is inside the window. Key events pass through
 * ThemeWindowKeyHandler first, and it receives the same import, export, uninstall and tab inputs
 * that the header and footer use.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.theme.ThemeComponentType
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.designsystem.style.ShoulderTab
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.LibraryItem
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.OverlayPlatformRow
import com.obnelia.launcher.ui.home.viewmodels.ThemeHubViewModel.UiState
import com.obnelia.launcher.ui.modifiers.gamepadScroll

import kotlinx.coroutines.delay

/**
 * Body of the theme hub window.
 *
 * Renders the [ShoulderTab] header, the selected tab body (Installed, Discover
 * or Customize) with the import-progress and notice toasts laid over it, a
 * divider and the footer action row. Key events are previewed by
 * [ThemeWindowKeyHandler] before they reach the focused child.
 */
internal class ThemeWindowContent(
    private val tabNavButtons: SettingsTabNavigationButtons,
    private val selectedTab: MutableState<Int>,
    private val soundManager: SoundManager,
    private val onImport: () -> Unit,
    private val onExport: () -> Unit,
    private val uninstallActionable: Boolean,
    private val focusedItem: LibraryItem?,
    private val onRequestUninstall: (String) -> Unit,
    private val windowHasFocus: MutableState<Boolean>,
    private val focusedThemeId: MutableState<String?>,
    private val tabs: List<ShoulderTab>,
    private val tabFocus: FocusRequester,
    private val headerBodySpacing: Dp,
    private val sectionSpacing: Dp,
    private val detailsAvailable: Boolean,
    private val uiState: UiState,
    private val onOpenDetail: (String) -> Unit,
    private val installedItems: List<LibraryItem>,
    private val previewResolver: suspend (String) -> String?,
    private val firstCardFocus: FocusRequester,
    private val focusedCardFocus: FocusRequester,
    private val discoverItems: List<LibraryItem>,
    private val onRetry: () -> Unit,
    private val customizeScrollState: ScrollState,
    private val innerSpacing: Dp,
    private val cardCorner: Dp,
    private val onSetSource: (ThemeComponentType, String?) -> Unit,
    private val onClearSource: (ThemeComponentType) -> Unit,
    private val onRevert: (String, ThemeComponentType) -> Unit,
    private val onRestoreSettings: () -> Unit,
    private val onManageOverlaysPerPlatform: () -> Unit,
    private val componentSampleResolver: suspend (String, ThemeComponentType) -> String?,
    private val manualSampleResolver: suspend (ThemeComponentType) -> String?,
    private val overlaySampleResolver: suspend () -> String?,
    private val platformManualAssetResolver: suspend (String, ThemeComponentType) -> String?,
    private val overlayRowsResolver: suspend () -> List<OverlayPlatformRow>,
    private val onDismissNotice: () -> Unit,
) {
    /**
     * Renders the layout and forwards downstream UI events to hub state handlers.
     *
     * @param requestDismiss Hub-dialog close callback driver.
     */
    @Composable
    operator fun invoke(requestDismiss: () -> Unit) {
        // Hands the tab index to switchTab together with the sound manager and both shared states,
        // so a header tap goes through that helper instead of writing selectedTab directly.
        val onTabSelected = { index: Int ->
            switchTab(soundManager, selectedTab, focusedThemeId, index)
        }
        // Installed and Discover both report focus through this lambda, so focusedThemeId holds
        // the id of the last card focused on either tab.
        val onFocusItem = { item: LibraryItem ->
            focusedThemeId.value = item.id
        }
        // Does nothing while focusedThemeId is null, for example before any card has received
        // focus.
        val openFocused: () -> Unit = {
            focusedThemeId.value?.let { focusedId ->
                onOpenDetail(focusedId)
            }
        }
        // Uninstall acts on the focusedItem passed to the constructor, not on focusedThemeId, and
        // only when uninstallActionable is true and that item is non-null.
        val requestUninstall: () -> Unit = {
            if (uninstallActionable && focusedItem != null) {
                // The smart cast to non-null works because focusedItem is a private val with no
                // custom getter.
                onRequestUninstall(focusedItem.id)
            }
        }
        // Read once and reused for the notice choice, the progress toast and the footer's
        // importing flag, so all three agree within a single composition.
        val bgImport = uiState.importInProgress
        // The notice toast is hidden while an import is in progress.
        val noticeMessage = if (bgImport) {
            null
        } else {
            // When no import is running, the notice passes through unchanged, and a null notice
            // means no toast is shown.
            uiState.notice
        }
        // The focus and key modifiers come before padding, so they cover the full window area. A
        // new ThemeWindowKeyHandler is built on each recomposition, which means it sees the
        // current focusedItem and uninstallActionable. The bottom padding is zero because the
        // footer adds its own vertical padding.
        Column(
            modifier = Modifier
                .fillMaxSize()
                // Tracks whether focus is anywhere inside the window.
                .onFocusChanged { windowHasFocus.value = it.hasFocus }
                .onPreviewKeyEvent(
                    ThemeWindowKeyHandler(
                        tabNavButtons = tabNavButtons,
                        onImport = onImport,
                        onExport = onExport,
                        uninstallActionable = uninstallActionable,
                        focusedItem = focusedItem,
                        selectedTab = selectedTab,
                        soundManager = soundManager,
                        focusedThemeId = focusedThemeId,
                        onRequestUninstall = onRequestUninstall,
                    ),
                )
                .padding(
                    start = dimensionResource(R.dimen.theme_window_padding),
                    top = dimensionResource(R.dimen.theme_window_header_top_padding),
                    end = dimensionResource(R.dimen.theme_window_padding),
                    bottom = 0.dp,
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The header gets the live tab index, the tabFocus requester for its first tab, and
            // hint labels resolved from the button resource ids.
            ThemeWindowHeader(
                tabs = tabs,
                tabIndex = selectedTab.value,
                onTabSelected = onTabSelected,
                firstFocusRequester = tabFocus,
                leftHint = stringResource(tabNavButtons.leftLabelResId),
                rightHint = stringResource(tabNavButtons.rightLabelResId),
            )

            // The gap between header and body comes from the caller-supplied headerBodySpacing.
            Spacer(modifier = Modifier.height(headerBodySpacing))

            // weight(1f) gives the body all the height the header, divider and footer leave, which
            // keeps the footer at the bottom. A Box is used so that the toasts can stack over the
            // tab content.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                contentAlignment = Alignment.TopStart,
            ) {
                // Index 0 shows Installed and 1 shows Discover. Any other value, such as 2 or an
                // out-of-range 5, falls through to Customize.
                when (selectedTab.value) {
                    // Each tab receives a snapshot of focusedThemeId.value, so it recomposes when
                    // that id changes.
                    0 -> InstalledTabContent(
                        modifier = Modifier.fillMaxSize(),
                        installed = installedItems,
                        ui = uiState,
                        soundManager = soundManager,
                        previewResolver = previewResolver,
                        firstCardFocus = firstCardFocus,
                        focusedThemeId = focusedThemeId.value,
                        focusedCardFocus = focusedCardFocus,
                        onOpenDetail = onOpenDetail,
                        onItemFocused = onFocusItem,
                    )

                    // Discover receives the same two requesters under different names:
                    // firstCardFocus as detachedFocusRequester and focusedCardFocus as
                    // focusRequester. It also gets onRetry.
                    1 -> DiscoverTabContent(
                        modifier = Modifier.fillMaxSize(),
                        discoverItems = discoverItems,
                        state = uiState,
                        manager = soundManager,
                        previewResolver = previewResolver,
                        detachedFocusRequester = firstCardFocus,
                        focusedThemeId = focusedThemeId.value,
                        focusRequester = focusedCardFocus,
                        onOpenDetail = onOpenDetail,
                        onFocusItem = onFocusItem,
                        onRetry = onRetry,
                    )

                    else -> Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(customizeScrollState)
                            .gamepadScroll(customizeScrollState),
                        verticalArrangement = Arrangement.spacedBy(innerSpacing),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // verticalScroll and gamepadScroll share customizeScrollState, which comes
                        // from the caller, so touch and gamepad scrolling move the same position.
                        // firstCardFocus is reused as the first-row requester, so one requester
                        // targets whichever tab body is showing.
                        ThemeCustomizeTabBody(
                            ui = uiState,
                            soundManager = soundManager,
                            cornerRadius = cardCorner,
                            innerSpacing = innerSpacing,
                            onSetSource = onSetSource,
                            onClearSource = onClearSource,
                            onRevert = onRevert,
                            onRestoreSettings = onRestoreSettings,
                            onManageOverlaysPerPlatform = onManageOverlaysPerPlatform,
                            componentSampleResolver = componentSampleResolver,
                            manualSampleResolver = manualSampleResolver,
                            overlaySampleResolver = overlaySampleResolver,
                            platformManualAssetResolver = platformManualAssetResolver,
                            overlayRowsResolver = overlayRowsResolver,
                            firstRowFocusRequester = firstCardFocus,
                        )
                    }
                }

                // The progress toast is placed after the tab body inside the Box, so it draws on
                // top of the content.
                if (bgImport) {
                    // This toast and the notice toast share the same alignment and padding, but
                    // noticeMessage is null while bgImport is true, so they never show together.
                    HubImportProgressToast(
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(
                                bottom = dimensionResource(R.dimen.theme_notice_toast_bottom_spacing),
                            ),
                    )
                }

                // Transient toast banner anchored to the bottom of the content area;
                // dismissed by the effect keyed on the notice.
                if (noticeMessage != null) {
                    // The effect is keyed on the notice, so a different notice restarts the timer.
                    // If an import starts mid-timer, noticeMessage becomes null, the effect leaves
                    // composition and is cancelled before onDismissNotice runs. The notice stays
                    // in uiState and returns after the import with a full fresh timer.
                    LaunchedEffect(noticeMessage) {
                        // hubNoticeIsError chooses between the error duration and the normal
                        // duration for this notice.
                        delay(if (hubNoticeIsError(noticeMessage)) HUB_NOTICE_TOAST_ERROR_DURATION_MS else HUB_NOTICE_TOAST_DURATION_MS)
                        // This is reached only if the delay completes without the effect being
                        // cancelled by a key change or by leaving composition.
                        onDismissNotice()
                    }
                    // The toast is drawn last in the Box, so it overlays the tab content.
                    HubNoticeToast(
                        notice = noticeMessage,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(
                                bottom = dimensionResource(R.dimen.theme_notice_toast_bottom_spacing),
                            ),
                    )
                }
            }

            // The divider takes its top gap from sectionSpacing and its color from the Material
            // outlineVariant.
            HorizontalDivider(
                modifier = Modifier.padding(top = sectionSpacing),
                color = MaterialTheme.colorScheme.outlineVariant,
            )

            // The footer reuses the guarded lambdas above, so Details needs a focused id and
            // Remove needs an actionable focused item. Back calls requestDismiss directly.
            ThemeFooter(
                tab = selectedTab.value,
                detailsAvailable = detailsAvailable,
                importing = bgImport,
                onDetails = openFocused,
                onImport = onImport,
                onExport = onExport,
                onRemove = requestUninstall,
                onBack = requestDismiss,
                modifier = Modifier.padding(vertical = dimensionResource(R.dimen.theme_footer_vertical_padding)),
            )
        }
    }
}
