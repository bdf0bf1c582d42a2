/*
 * Builds the secondary screen's body as a composable lambda. A horizontal pager draws one page for
 * each entry of the widgets list, with a gamepad action bar over its bottom edge and two optional
 * overlays on top. The caller's content lambdas render the pages, and only the wall view also gets
 * the bottom-inset provider. The action bar writes its measured height into actionBarHeight and
 * reads its offset and alpha from State objects. The settings popup and the add-board chooser are
 * shown and hidden through shared MutableState flags, which their dismiss callbacks clear.
 */
package com.obnelia.launcher.ui.secondary

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset

import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.ActionBarCenterSlot
import com.obnelia.launcher.ui.home.GamepadAction
import com.obnelia.launcher.ui.home.GamepadActionBar
import com.obnelia.launcher.ui.home.HomeLayoutDefaults
import com.obnelia.launcher.ui.home.WallViewContext
import com.obnelia.launcher.ui.home.WallViewSettingsPopup
import com.obnelia.launcher.ui.home.actionBarContentHazeSource
import com.obnelia.launcher.ui.home.slidelayout.SlideLayoutEditorSessionStore
import com.obnelia.launcher.ui.home.slidelayout.SlideSurface
import com.obnelia.launcher.ui.secondary.widgets.BoardWidgetType
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import com.obnelia.launcher.ui.secondary.widgets.board.AddBoardWidgetOverlay
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry

/**
 * Returns a lambda instead of emitting UI directly. Plain parameters are captured as they were
 * when the lambda was created, while the State and MutableState arguments are read again each time
 * the lambda runs.
 */
@Suppress("LongParameterList")
@Composable
internal fun secondaryScreenContainerContent(
    isOnMirrorWidget: Boolean,
    mirrorWidgetState: MirrorWidgetState,
    pagerState: PagerState,
    leftActions: List<GamepadAction>,
    rightActions: List<GamepadAction>,
    widgets: List<SecondaryWidget>,
    density: Density,
    actionBarOffsetY: State<Dp>,
    actionBarAlpha: State<Float>,
    wallWidgetState: WallWidgetState?,
    wallWidgetCallbacks: WallWidgetCallbacks?,
    tabNavigationButtons: SettingsTabNavigationButtons,
    isVirtual: Boolean,
    onDismiss: () -> Unit,
    editorStore: SlideLayoutEditorSessionStore,
    boardFreeSlot: ExternalWidgetSlotId?,
    boardWidgetRegistry: BoardWidgetRegistry?,
    supportsExternalAppWidgets: Boolean,
    externalWidgetBoardConfig: ExternalWidgetBoardConfig,
    onAssignBoardWidget: (ExternalWidgetSlotId, BoardWidgetType) -> Unit,
    onPickExternalWidget: (ExternalWidgetSlotId) -> Unit,
    wallBottomInsetProvider: () -> Dp,
    wallViewContent: @Composable (Boolean, () -> Dp) -> Unit,
    appDrawerContent: @Composable (Boolean) -> Unit,
    mainScreenMirrorContent: @Composable (Boolean) -> Unit,
    externalWidgetBoardContent: @Composable () -> Unit,
    actionBarHeight: MutableState<Dp>,
    showWallSettingsPopup: MutableState<Boolean>,
    showAddBoardChooser: MutableState<Boolean>,
): @Composable () -> Unit = {
    Box(modifier = Modifier.fillMaxSize()) {
        // Paging is locked while the mirror widget is in trackpad-only mode.
        val userScrollEnabled = !isOnMirrorWidget || !mirrorWidgetState.isTrackpadOnly
        // userScrollEnabled only blocks swipes by the user; code can still scroll pagerState to
        // another page.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize().actionBarContentHazeSource(),
            userScrollEnabled = userScrollEnabled,
        ) { page ->
            val isActive = pagerState.currentPage == page
            // Each page index looks up its widget in the list, so the pager's page count has to
            // stay within widgets.size or the lookup throws.
            when (widgets[page]) {
                // Only the wall page receives the inset provider, and the board page gets no
                // active flag.
                SecondaryWidget.Wall -> wallViewContent(isActive, wallBottomInsetProvider)
                SecondaryWidget.AppDrawer -> appDrawerContent(isActive)
                SecondaryWidget.MainScreenMirror -> mainScreenMirrorContent(isActive)
                SecondaryWidget.ExternalWidgetBoard -> externalWidgetBoardContent()
            }
        }

        // The indicator appears only when there are two or more pages. With a single widget, the
        // center slot is null. With three widgets on the second page, it receives pageCount 3 and
        // currentPage 1.
        val centerSlot = if (widgets.size > 1) {
            ActionBarCenterSlot("center.pageIndicator") {
                SecondaryPageIndicator(
                    pageCount = widgets.size,
                    currentPage = pagerState.currentPage,
                )
            }
        } else {
            null
        }

        // onSizeChanged sits before offset and graphicsLayer, so it records the bar's laid-out
        // height whatever its slide or fade. The height is converted with the passed density: 96
        // px at density 2 becomes 48.dp. The offset lambda reads actionBarOffsetY during
        // placement, so 12.dp at density 2 moves the bar down 24 px. Alpha is read in the draw
        // layer.
        GamepadActionBar(
            leftActions,
            rightActions,
            centerSlot,
            true,
            Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .padding(horizontal = HomeLayoutDefaults.ScreenHorizontalPadding)
                .onSizeChanged { size ->
                    actionBarHeight.value = with(density) { size.height.toDp() }
                }
                .offset { IntOffset(0, actionBarOffsetY.value.roundToPx()) }
                .graphicsLayer { alpha = actionBarAlpha.value },
        )

        // The popup needs both the wall state and the callbacks; if either is null, nothing is
        // drawn even though the flag stays true.
        if (showWallSettingsPopup.value) {
            val state = wallWidgetState
            if (state != null && wallWidgetCallbacks != null) {
                WallViewSettingsPopup(
                    state,
                    wallWidgetCallbacks,
                    tabNavigationButtons,
                    {
                        // Editing closes the popup first and, on a virtual display, also calls
                        // onDismiss. It then asks the editor store for the WallGame surface when
                        // the wall is in GameBrowser context, and for Wall otherwise.
                        showWallSettingsPopup.value = false
                        if (isVirtual) {
                            onDismiss()
                        }
                        editorStore.requestEditor(
                            if (state.context == WallViewContext.GameBrowser) SlideSurface.WallGame
                            else SlideSurface.Wall
                        )
                    },
                    { showWallSettingsPopup.value = false },
                )
            }
        }

        // Without a free slot the chooser stays hidden, even with the flag set.
        if (showAddBoardChooser.value && boardFreeSlot != null) {
            // Collects the board widget types already assigned to configured slots. Other
            // assignment kinds fail the safe cast and drop out, and toSet merges a type that fills
            // two slots.
            val assignedBoardWidgets = externalWidgetBoardConfig.configuredSlots()
                .mapNotNull { (it.assignment as? WidgetBoardSlotAssignment.BoardWidget)?.widgetType }
                .toSet()
            AddBoardWidgetOverlay(
                boardFreeSlot,
                boardWidgetRegistry,
                supportsExternalAppWidgets,
                assignedBoardWidgets,
                onAssignBoardWidget,
                onPickExternalWidget,
                { showAddBoardChooser.value = false },
            )
        }
    }
}
