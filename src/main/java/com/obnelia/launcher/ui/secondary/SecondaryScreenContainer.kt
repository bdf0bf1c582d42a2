package com.obnelia.launcher.ui.secondary

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.GamepadAction
import com.obnelia.launcher.ui.home.slidelayout.LocalSlideLayoutEditorStore
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import com.obnelia.launcher.ui.secondary.widgets.board.WidgetBoardReorderLogic
import kotlinx.coroutines.launch

/**
 * Pages between the configured secondary-screen widgets. The page index is owned by the caller:
 * a swipe or a tab key reports the new page through [onPageChanged], and a new [currentPageIndex]
 * moves the pager. Keys the pages leave unconsumed are handled here: Back, B and the
 * open-virtual-screen binding ([primaryBinding]) dismiss, the open-settings binding
 * ([secondaryBinding]) opens settings, and the tab buttons switch pages. The pages, the action bar,
 * the wall settings popup and the add-widget chooser are drawn by [secondaryScreenContainerContent];
 * [allowOverlayNavigation] is set on the virtual screen, whose swap action returns home.
 */
@Suppress("LongParameterList")
@Composable
internal fun SecondaryScreenContainer(
    widgets: List<SecondaryWidget>,
    currentPageIndex: Int,
    onPageChanged: (Int) -> Unit,
    onDismiss: () -> Unit,
    onOpenSettings: () -> Unit,
    primaryBinding: LauncherButtonBinding,
    secondaryBinding: LauncherButtonBinding,
    allowOverlayNavigation: Boolean,
    overlayVisible: Boolean,
    tabButtons: SettingsTabNavigationButtons,
    wallWidgetState: WallWidgetState,
    wallCallbacks: WallWidgetCallbacks?,
    wallContent: @Composable (Boolean, () -> Dp) -> Unit,
    appDrawerContent: @Composable (Boolean) -> Unit,
    externalWidgetBoardConfig: ExternalWidgetBoardConfig,
    boardWidgetRegistry: BoardWidgetRegistry?,
    isBoardEnabled: Boolean,
    onSlotAssign: (ExternalWidgetSlotId, BoardWidgetType) -> Unit,
    onSlotAction: (ExternalWidgetSlotId) -> Unit,
    boardContent: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    mirrorContent: (@Composable (Boolean) -> Unit)? = null,
    mirrorState: MirrorWidgetState = MirrorWidgetState(),
    mirrorCallbacks: MirrorWidgetCallbacks? = null,
) {
    if (widgets.isEmpty()) return
    val pagerState = rememberPagerState(initialPage = currentPageIndex.coerceIn(0, widgets.lastIndex)) { widgets.size }
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    val showWallSettingsPopup = remember { mutableStateOf(false) }
    val showAddBoardChooser = remember { mutableStateOf(false) }
    val actionBarHeight = remember { mutableStateOf(0.dp) }
    val currentWidget = widgets[pagerState.currentPage.coerceIn(0, widgets.lastIndex)]
    val boardFreeSlot = WidgetBoardReorderLogic.nextFreeSlot(externalWidgetBoardConfig)
    hideWallSettingsEffect(currentWidget, showWallSettingsPopup)
    hideAddBoardChooserEffect(widgets, pagerState, showAddBoardChooser)

    LaunchedEffect(currentPageIndex, widgets.size) {
        val target = currentPageIndex.coerceIn(0, widgets.lastIndex)
        if (target != pagerState.currentPage) pagerState.animateScrollToPage(target)
    }
    val latestPageIndex = rememberUpdatedState(currentPageIndex)
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }.collect { page ->
            if (page != latestPageIndex.value) onPageChanged(page)
        }
    }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // The board and the mirror hold nothing focusable, so on their pages the container takes focus.
    focusOnPageEffect(pagerState, focusRequester, widgets)

    Box(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusable()
            .onPreviewKeyEvent(WallSettingsPopupKeyFilter(wallCallbacks != null, tabButtons, showWallSettingsPopup))
            .onKeyEvent { event ->
                // While the wall settings popup is open, the keys it leaves are not the pages'.
                if (event.type != KeyEventType.KeyDown || overlayVisible || showWallSettingsPopup.value) return@onKeyEvent false
                val keyCode = event.nativeKeyEvent.keyCode
                when (keyCode) {
                    NativeKeyEvent.KEYCODE_BACK, NativeKeyEvent.KEYCODE_ESCAPE,
                    NativeKeyEvent.KEYCODE_BUTTON_B, primaryBinding.keyCode -> {
                        if (event.nativeKeyEvent.repeatCount == 0) onDismiss()
                        true
                    }
                    secondaryBinding.keyCode -> {
                        onOpenSettings()
                        true
                    }
                    tabButtons.leftKeyCode, tabButtons.rightKeyCode -> {
                        val delta = if (keyCode == tabButtons.leftKeyCode) -1 else 1
                        val target = (pagerState.currentPage + delta).coerceIn(0, widgets.lastIndex)
                        if (target != pagerState.currentPage) {
                            scope.launch { pagerState.animateScrollToPage(target) }
                        }
                        true
                    }
                    else -> false
                }
            },
    ) {
        secondaryScreenContainerContent(
            isOnMirrorWidget = currentWidget == SecondaryWidget.MainScreenMirror,
            mirrorWidgetState = mirrorState,
            pagerState = pagerState,
            leftActions = secondaryLeftActions(currentWidget, allowOverlayNavigation, onDismiss, wallCallbacks != null, showWallSettingsPopup, mirrorState, mirrorCallbacks),
            rightActions = secondaryRightActions(currentWidget, mirrorState, mirrorCallbacks, boardFreeSlot != null, showAddBoardChooser),
            widgets = widgets,
            density = LocalDensity.current,
            actionBarOffsetY = remember { mutableStateOf(0.dp) },
            actionBarAlpha = remember { mutableFloatStateOf(1f) },
            wallWidgetState = wallWidgetState,
            wallWidgetCallbacks = wallCallbacks,
            tabNavigationButtons = tabButtons,
            isVirtual = allowOverlayNavigation,
            onDismiss = onDismiss,
            editorStore = LocalSlideLayoutEditorStore.current,
            boardFreeSlot = boardFreeSlot,
            boardWidgetRegistry = boardWidgetRegistry,
            supportsExternalAppWidgets = isBoardEnabled,
            externalWidgetBoardConfig = externalWidgetBoardConfig,
            onAssignBoardWidget = onSlotAssign,
            onPickExternalWidget = onSlotAction,
            wallBottomInsetProvider = { actionBarHeight.value },
            wallViewContent = wallContent,
            appDrawerContent = appDrawerContent,
            // The virtual screen has no mirror of the main screen it sits on; a physical
            // secondary screen passes mirrorContent.
            mainScreenMirrorContent = mirrorContent
                ?: { PlaceholderWidget(title = SecondaryWidget.MainScreenMirror.displayName, icon = Icons.Default.Dashboard) },
            externalWidgetBoardContent = boardContent,
            actionBarHeight = actionBarHeight,
            showWallSettingsPopup = showWallSettingsPopup,
            showAddBoardChooser = showAddBoardChooser,
        )()
    }
}

/**
 * The bar's left side, in [SecondaryLeftActionKind] order: swap (return home on the virtual
 * screen), the wall settings on the wall page, and freeze while the mirror captures.
 */
@Composable
private fun secondaryLeftActions(
    currentWidget: SecondaryWidget,
    isVirtual: Boolean,
    onDismiss: () -> Unit,
    hasWallSettings: Boolean,
    showWallSettingsPopup: MutableState<Boolean>,
    mirrorState: MirrorWidgetState,
    mirrorCallbacks: MirrorWidgetCallbacks?,
): List<GamepadAction> {
    val returnHomeLabel = stringResource(R.string.secondary_action_return_home)
    val swapLabel = stringResource(R.string.action_swap_screens)
    val wallSettingsLabel = stringResource(R.string.wall_view_open_settings)
    val unfreezeLabel = stringResource(R.string.mirror_widget_unfreeze)
    val freezeLabel = stringResource(R.string.mirror_widget_freeze)
    return SecondaryLeftActionKind.entries.mapNotNull { kind ->
        when (kind) {
            SecondaryLeftActionKind.Swap -> GamepadAction(
                label = "", key = "swap", icon = { SwapAction(isVirtual, returnHomeLabel, swapLabel) },
                onClick = onDismiss, clickSound = null,
            )
            SecondaryLeftActionKind.WallSettings -> if (currentWidget == SecondaryWidget.Wall && hasWallSettings) {
                GamepadAction(
                    label = "", key = "wallSettings", icon = { WallSettingsAction(wallSettingsLabel) },
                    onClick = { showWallSettingsPopup.value = !showWallSettingsPopup.value },
                )
            } else null
            SecondaryLeftActionKind.MirrorFreeze ->
                if (currentWidget == SecondaryWidget.MainScreenMirror && mirrorCallbacks != null && mirrorState.isCaptureEnabled) {
                    GamepadAction(
                        label = "", key = "mirrorFreeze", icon = { freezeAction(mirrorState, unfreezeLabel, freezeLabel) },
                        onClick = mirrorCallbacks.onToggleFreeze,
                    )
                } else null
        }
    }
}

/**
 * The bar's right side: the mirror's settings and stop actions on the mirror page, and the
 * add-widget chooser on the board page while a slot is free.
 */
@Composable
private fun secondaryRightActions(
    currentWidget: SecondaryWidget,
    mirrorState: MirrorWidgetState,
    mirrorCallbacks: MirrorWidgetCallbacks?,
    hasFreeBoardSlot: Boolean,
    showAddBoardChooser: MutableState<Boolean>,
): List<GamepadAction> {
    val tuneLabel = stringResource(R.string.mirror_widget_settings_action)
    val stopTrackpadLabel = stringResource(R.string.mirror_widget_stop_trackpad)
    val stopMirroringLabel = stringResource(R.string.mirror_widget_stop_mirroring)
    val addWidgetLabel = stringResource(R.string.external_widget_board_add_title)
    return buildList {
        if (currentWidget == SecondaryWidget.MainScreenMirror && mirrorCallbacks != null) {
            add(GamepadAction(label = "", key = "mirrorTune", icon = { TuneAction(tuneLabel) }, onClick = mirrorCallbacks.onToggleSettings))
            if (mirrorState.isTrackpadOnly) {
                add(GamepadAction(label = "", key = "stopTrackpad", icon = { StopTrackpadAction(stopTrackpadLabel) }, onClick = mirrorCallbacks.onStopTrackpad))
            } else if (mirrorState.isCaptureEnabled) {
                add(GamepadAction(label = "", key = "stopMirroring", icon = { StopMirroringAction(stopMirroringLabel) }, onClick = mirrorCallbacks.onStopCapture))
            }
        }
        if (currentWidget == SecondaryWidget.ExternalWidgetBoard && hasFreeBoardSlot) {
            add(GamepadAction(label = "", key = "addBoardWidget", icon = { addBoardWidgetAction(addWidgetLabel) }, onClick = { showAddBoardChooser.value = true }))
        }
    }
}
