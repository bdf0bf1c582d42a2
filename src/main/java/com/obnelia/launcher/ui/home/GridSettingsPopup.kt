/*
 * Builds the grid-view quick-options popup from values and change callbacks that the caller owns.
 * GridSettingsPopup packs them into GridQuickOptionsState and GridQuickOptionsCallbacks.
 * gridQuickOptionsCards turns those into four cards, in order: layout, content, appearance/motion
 * and metadata. The result goes to QuickOptionsPopup. Rows only read state and report changes, so
 * the caller must pass updated values back for a change to show. The one value held locally is the
 * last visible detail-pane side. Rows tied to the detail pane are disabled whenever
 * state.paneVisible is false.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.BrandingWatermark
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Animation
import androidx.compose.material.icons.filled.CropSquare
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Title
import androidx.compose.material.icons.filled.VerticalSplit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.input.SettingsTabNavigationButtons
import com.obnelia.launcher.ui.home.metadata.GameMetadataField
import com.obnelia.launcher.ui.home.metadata.gameMetadataQuickOptionsCard
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionAccent
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionControl
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionRowSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionSegment
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsCard
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsDraft
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsPopup
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsPopupSpec
import com.obnelia.launcher.ui.home.quickoptions.QuickOptionsSection

/**
 * Holds no setting except lastVisiblePaneSide. Every other row shows exactly the parameter passed
 * in, so a callback that does not lead to new arguments leaves the control visually unchanged.
 */
@Composable
fun GridSettingsPopup(
    currentSizeDp: Float,
    onSizeChanged: (Float) -> Unit,
    animateActiveCard: Boolean,
    onAnimateActiveCardChanged: (Boolean) -> Unit,
    showCardOutline: Boolean,
    onShowCardOutlineChanged: (Boolean) -> Unit,
    detailPaneMode: GridDetailPaneMode,
    onDetailPaneModeChanged: (GridDetailPaneMode) -> Unit,
    paneShowCover: Boolean,
    onPaneShowCoverChanged: (Boolean) -> Unit,
    paneShowScreenshotVideo: Boolean,
    onPaneShowScreenshotVideoChanged: (Boolean) -> Unit,
    paneShowLogo: Boolean,
    onPaneShowLogoChanged: (Boolean) -> Unit,
    metadataFields: Set<GameMetadataField>,
    onMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit,
    titleDisplay: GridTitleDisplay,
    onTitleDisplayChanged: (GridTitleDisplay) -> Unit,
    draft: QuickOptionsDraft,
    buttons: SettingsTabNavigationButtons = SettingsTabNavigationButtons.L2R2,
    onDismiss: () -> Unit,
) {
    // Keeps the last visible side so re-enabling the pane restores it.
    val lastVisiblePaneSide = remember { mutableStateOf(DefaultGridDetailPaneSide) }
    // Runs after each change of detailPaneMode and records it only when the pane is visible. For
    // example, going Left to Off leaves Left stored, so turning the pane back on sends Left rather
    // than the default side.
    LaunchedEffect(detailPaneMode) {
        if (detailPaneMode.isVisible) {
            lastVisiblePaneSide.value = detailPaneMode
        }
    }

    // Reading lastVisiblePaneSide.value here subscribes this composition to it, so the popup
    // recomposes when the effect above stores a new side.
    QuickOptionsPopup(
        spec = QuickOptionsPopupSpec(
            title = stringResource(R.string.quick_options_game_grid_title),
            titleIcon = GameViewMode.Grid.icon(),
            tabNav = buttons,
            draft = draft,
            onDismiss = onDismiss,
        ),
        cards = gridQuickOptionsCards(
            state = GridQuickOptionsState(
                currentSizeDp = currentSizeDp,
                animateActiveCard = animateActiveCard,
                showCardOutline = showCardOutline,
                detailPaneMode = detailPaneMode,
                lastVisiblePaneSide = lastVisiblePaneSide.value,
                paneShowCover = paneShowCover,
                paneShowScreenshotVideo = paneShowScreenshotVideo,
                paneShowLogo = paneShowLogo,
                metadataFields = metadataFields,
                titleDisplay = titleDisplay,
            ),
            callbacks = GridQuickOptionsCallbacks(
                onSizeChanged = onSizeChanged,
                onAnimateActiveCardChanged = onAnimateActiveCardChanged,
                onShowCardOutlineChanged = onShowCardOutlineChanged,
                onDetailPaneModeChanged = onDetailPaneModeChanged,
                onPaneShowCoverChanged = onPaneShowCoverChanged,
                onPaneShowScreenshotVideoChanged = onPaneShowScreenshotVideoChanged,
                onPaneShowLogoChanged = onPaneShowLogoChanged,
                onMetadataFieldsChanged = onMetadataFieldsChanged,
                onTitleDisplayChanged = onTitleDisplayChanged,
            ),
        ),
    )
}

/**
 * List order is the card order passed to the popup. The metadata card gets the pane visibility as
 * its enabled flag, so its fields stay selectable only while the detail pane is shown.
 */
@Composable
private fun gridQuickOptionsCards(
    state: GridQuickOptionsState,
    callbacks: GridQuickOptionsCallbacks,
): List<QuickOptionsCard> = listOf(
    gridLayoutCard(state, callbacks),
    gridContentCard(state, callbacks),
    gridAppearanceMotionCard(state, callbacks),
    gameMetadataQuickOptionsCard(
        selected = state.metadataFields,
        onChanged = callbacks.onMetadataFieldsChanged,
        enabled = state.paneVisible,
    ),
)

/**
 * Exposes grid size as a stepper over precomputed stops instead of raw dp. It finds the stop
 * matching the current card size, labels it with that stop's column count, and maps a chosen index
 * back to the stop's cardSizeDp through onSizeChanged.
 */
@Composable
private fun gridSizeRow(
    state: GridQuickOptionsState,
    callbacks: GridQuickOptionsCallbacks,
): QuickOptionRowSpec {
    // Width depends on pane visibility, so toggling the pane changes the stops and can change
    // which column count the current card size maps to.
    val availableWidthDp = gridAvailableWidthDp(state.paneVisible)
    // Recomputed only when the available width changes, for example after rotation or a pane
    // toggle. The 4dp spacing must stay equal to the itemSpacingDp given to gridSizeStopIndex
    // below, or the lookup would measure against a different layout than the stops were built for.
    val stops = remember(availableWidthDp) {
        gridSizeStops(
            availableWidthDp = availableWidthDp,
            itemSpacingDp = 4f,
            minCardSizeDp = 16f,
            maxCardSizeDp = 160f,
            stepDp = 4f,
        )
    }
    // stops[index] further down relies on this result lying within stops.indices, the same range
    // the stepper is limited to.
    val index = gridSizeStopIndex(
        stops = stops,
        cardSizeDp = state.currentSizeDp,
        availableWidthDp = availableWidthDp,
        itemSpacingDp = 4f,
    )
    // The change lambda is remembered on the callback and the stops list, so it is rebuilt when
    // the stops change and never indexes an outdated list.
    return QuickOptionRowSpec(
        label = stringResource(R.string.quick_options_grid_columns),
        icon = Icons.Filled.GridView,
        control = QuickOptionControl.Stepper(
            value = index,
            range = stops.indices,
            valueText = stops[index].columns.toString(),
            onValueChange = remember(callbacks.onSizeChanged, stops) {
                { nextIndex: Int ->
                    callbacks.onSizeChanged(stops[nextIndex].cardSizeDp)
                }
            },
        ),
    )
}

/**
 * The pane takes 40% of the screen when visible, and both horizontal paddings are subtracted. With
 * an 800dp screen and padding p, the result is 800 × 0.6 − 2p = 480 − 2p with the pane, and 800 −
 * 2p without it.
 */
@Composable
private fun gridAvailableWidthDp(paneVisible: Boolean): Float =
    LocalConfiguration.current.screenWidthDp * (if (paneVisible) 0.6f else 1f) -
        HomeLayoutDefaults.screenHorizontalPadding.value * 2f

/**
 * Holds three rows: column stepper, pane on/off switch and pane side picker. The switch and the
 * picker both report through onDetailPaneModeChanged, because visibility and side are encoded in
 * one GridDetailPaneMode value.
 */
@Composable
private fun gridLayoutCard(
    state: GridQuickOptionsState,
    callbacks: GridQuickOptionsCallbacks,
): QuickOptionsCard {
    // Copied into locals so the remember keys below compare the callback and the stored side
    // directly. The switch lambda is rebuilt when either changes, so enabling always sends the
    // latest remembered side, and disabling always sends Off.
    val onDetailPaneModeChanged = callbacks.onDetailPaneModeChanged
    val lastVisiblePaneSide = state.lastVisiblePaneSide
    // The side picker shows the current mode while the pane is visible and the remembered side
    // while it is hidden, so the disabled picker still shows the side that re-enabling will
    // restore. Selections pass straight to the callback as a new mode.
    return QuickOptionsCard(
        section = QuickOptionsSection.Layout,
        rows = listOf(
            gridSizeRow(state, callbacks),
            QuickOptionRowSpec(
                label = stringResource(R.string.grid_detail_pane_enable_label),
                icon = Icons.Filled.VerticalSplit,
                control = QuickOptionControl.Switch(
                    checked = state.paneVisible,
                    onCheckedChange = remember(onDetailPaneModeChanged, lastVisiblePaneSide) {
                        { enabled: Boolean ->
                            onDetailPaneModeChanged(if (enabled) lastVisiblePaneSide else GridDetailPaneMode.Off)
                        }
                    },
                ),
                accent = QuickOptionAccent.Secondary,
            ),
            QuickOptionRowSpec(
                label = stringResource(R.string.grid_detail_pane_side_label),
                icon = Icons.Filled.SwapHoriz,
                control = QuickOptionControl.SegmentedIcons(
                    options = GridDetailPaneSideOptions.map { mode ->
                        QuickOptionSegment(
                            value = mode,
                            icon = mode.paneSideIcon,
                            label = stringResource(mode.labelResId),
                        )
                    },
                    selected = if (state.paneVisible) state.detailPaneMode else state.lastVisiblePaneSide,
                    onSelected = onDetailPaneModeChanged,
                ),
                accent = QuickOptionAccent.Tertiary,
                enabled = state.paneVisible,
                hint = stringResource(R.string.grid_detail_pane_disabled_hint),
            ),
        ),
    )
}

/**
 * The title switch is checked only when titleDisplay is Focused. Turning it on writes Focused, and
 * turning it off always writes Off. The cover, screenshot/video and logo switches hand their
 * booleans straight to the callbacks and are disabled while the pane is hidden, keeping their
 * values unchanged.
 */
@Composable
private fun gridContentCard(
    state: GridQuickOptionsState,
    callbacks: GridQuickOptionsCallbacks,
): QuickOptionsCard = QuickOptionsCard(
    section = QuickOptionsSection.Content,
    rows = listOf(
        QuickOptionRowSpec(
            label = stringResource(R.string.grid_focused_title_label),
            icon = Icons.Filled.Title,
            control = QuickOptionControl.Switch(
                checked = state.titleDisplay == GridTitleDisplay.Focused,
                onCheckedChange = remember(callbacks.onTitleDisplayChanged) {
                    { checked: Boolean ->
                        callbacks.onTitleDisplayChanged(
                            if (checked) GridTitleDisplay.Focused else GridTitleDisplay.Off,
                        )
                    }
                },
            ),
        ),
        QuickOptionRowSpec(
            label = stringResource(R.string.pane_media_show_cover),
            icon = Icons.Filled.Image,
            control = QuickOptionControl.Switch(
                checked = state.paneShowCover,
                onCheckedChange = callbacks.onPaneShowCoverChanged,
            ),
            accent = QuickOptionAccent.Secondary,
            enabled = state.paneVisible,
        ),
        QuickOptionRowSpec(
            label = stringResource(R.string.quick_options_preview_media),
            icon = Icons.Filled.Movie,
            control = QuickOptionControl.Switch(
                checked = state.paneShowScreenshotVideo,
                onCheckedChange = callbacks.onPaneShowScreenshotVideoChanged,
            ),
            accent = QuickOptionAccent.Secondary,
            enabled = state.paneVisible,
        ),
        QuickOptionRowSpec(
            label = stringResource(R.string.pane_media_show_logo),
            icon = Icons.AutoMirrored.Filled.BrandingWatermark,
            control = QuickOptionControl.Switch(
                checked = state.paneShowLogo,
                onCheckedChange = callbacks.onPaneShowLogoChanged,
            ),
            accent = QuickOptionAccent.Secondary,
            enabled = state.paneVisible,
        ),
    ),
)

/**
 * Both switches apply regardless of pane visibility and forward their booleans unchanged to the
 * caller's callbacks.
 */
@Composable
private fun gridAppearanceMotionCard(
    state: GridQuickOptionsState,
    callbacks: GridQuickOptionsCallbacks,
): QuickOptionsCard = QuickOptionsCard(
    section = QuickOptionsSection.AppearanceMotion,
    rows = listOf(
        QuickOptionRowSpec(
            label = stringResource(R.string.quick_options_focus_outline),
            icon = Icons.Filled.CropSquare,
            control = QuickOptionControl.Switch(
                checked = state.showCardOutline,
                onCheckedChange = callbacks.onShowCardOutlineChanged,
            ),
        ),
        QuickOptionRowSpec(
            label = stringResource(R.string.quick_options_animate_focused_card),
            icon = Icons.Filled.Animation,
            control = QuickOptionControl.Switch(
                checked = state.animateActiveCard,
                onCheckedChange = callbacks.onAnimateActiveCardChanged,
            ),
            accent = QuickOptionAccent.Tertiary,
        ),
    ),
)

/**
 * Picks the arrow for each side segment: Right gets the right arrow, while Left and Off share the
 * left arrow, so every mode listed in this when gets an icon.
 */
private val GridDetailPaneMode.paneSideIcon: ImageVector
    get() = when (this) {
        GridDetailPaneMode.Right -> Icons.AutoMirrored.Filled.KeyboardArrowRight
        GridDetailPaneMode.Off,
        GridDetailPaneMode.Left,
        -> Icons.AutoMirrored.Filled.KeyboardArrowLeft
    }
