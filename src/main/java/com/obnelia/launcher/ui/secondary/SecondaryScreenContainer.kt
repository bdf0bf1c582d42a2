package com.obnelia.launcher.ui.secondary

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.input.LauncherButtonBinding
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import kotlinx.coroutines.launch

/**
 * Pages between the configured secondary-screen widgets. The page index is owned by the caller:
 * a swipe or a tab key reports the new page through [onPageChanged], and a new [currentPageIndex]
 * moves the pager. Keys the pages leave unconsumed are handled here: Back, B and the
 * open-virtual-screen binding ([primaryBinding]) dismiss, the open-settings binding
 * ([secondaryBinding]) opens settings, and the tab buttons switch pages.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
fun SecondaryScreenContainer(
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
) {
    if (widgets.isEmpty()) return
    val pagerState = rememberPagerState(initialPage = currentPageIndex.coerceIn(0, widgets.lastIndex)) { widgets.size }
    val scope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }

    LaunchedEffect(currentPageIndex, widgets.size) {
        val target = currentPageIndex.coerceIn(0, widgets.lastIndex)
        if (target != pagerState.currentPage) pagerState.animateScrollToPage(target)
    }
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.settledPage }.collect { page ->
            if (page != currentPageIndex) onPageChanged(page)
        }
    }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Box(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown || overlayVisible) return@onKeyEvent false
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
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            val isActive = pagerState.currentPage == page
            when (val widget = widgets[page]) {
                SecondaryWidget.Wall -> wallContent(isActive) { 0.dp }
                SecondaryWidget.AppDrawer -> appDrawerContent(isActive)
                SecondaryWidget.ExternalWidgetBoard ->
                    if (isBoardEnabled) boardContent()
                    else PlaceholderWidget(title = widget.displayName, icon = Icons.Default.Dashboard)
                // The virtual screen has no mirror of the main screen it sits on; a physical
                // secondary screen passes mirrorContent.
                SecondaryWidget.MainScreenMirror ->
                    if (mirrorContent != null) mirrorContent(isActive)
                    else PlaceholderWidget(title = widget.displayName, icon = Icons.Default.Dashboard)
            }
        }
    }
}
