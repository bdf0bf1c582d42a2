/*
 * Shows a full-screen overlay that holds a gamepad dropdown menu over a tap-to-dismiss backdrop.
 * The panel's measured size is written into caller-owned MutableState. That size feeds
 * resolveDropdownPlacement both in the offset lambda and in composition, where it also sets the
 * connector position, so the panel settles once its size is known. An effect keyed on that size
 * and the selected index moves focus from an invisible sentinel onto the selected item after each
 * relayout. Back key-up or a tap outside the panel calls onDismiss.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager

/**
 * selectedIndex must be a valid index into itemFocusRequesters, because the sentinel's focus
 * properties and the focus effect both index that array directly. The two MutableState size
 * holders are read and written here, and a value of 0 or less is treated as not yet measured.
 */
@Composable
internal fun GamepadDropdownOverlayContent(
    selectedIndex: Int,
    itemFocusRequesters: Array<FocusRequester>,
    containerFocusRequester: FocusRequester,
    onDismiss: () -> Unit,
    contentWidthPx: MutableState<Int>,
    contentHeightPx: MutableState<Int>,
    sentinelFocusRequester: FocusRequester,
    anchorBounds: Rect,
    resolvedWidthPx: Int,
    screenWidthPx: Int,
    screenHeightPx: Int,
    edgePaddingPx: Int,
    gapPx: Int,
    connectorLiftPx: Int,
    verticalOffsetPx: Int,
    alignment: GamepadDropdownAlignment,
    resolvedWidth: Dp,
    density: Density,
    options: List<GamepadDropdownOption>,
    soundManager: SoundManager,
    dropdownMaxHeight: Dp,
    cornerRadius: Dp,
    verticalPadding: Dp,
    edgeFocusInset: Dp,
    outerVerticalPadding: Dp,
    itemOuterPaddingH: Dp,
    specs: GamepadDropdownLayoutSpecs,
    itemCornerRadius: Dp,
    connectorWidthPx: Int,
    connectorSideInsetPx: Int,
) {
    val view = LocalView.current
    val focusManager = LocalFocusManager.current
    // Restarting on every size change and selection change re-aims focus after each relayout,
    // since the item positions may have moved.
    LaunchedEffect(
        contentWidthPx.value,
        contentHeightPx.value,
        selectedIndex,
    ) {
        // Releasing any capture on the sentinel lets focus leave it; the Down move then follows
        // the sentinel's down property to the selected item.
        sentinelFocusRequester.freeFocus()
        focusManager.moveFocus(FocusDirection.Down)
        // Posting to the view runs this request after the current main-thread work, by which point
        // the selected item is more likely to be attached. It acts as a second attempt if
        // moveFocus did not land.
        view.post {
            sentinelFocusRequester.freeFocus()
            itemFocusRequesters[selectedIndex].requestFocus()
        }
    }
    // Cancelling every exit keeps focus trapped inside the overlay while it is open. The clickable
    // without indication makes any tap on the backdrop dismiss the overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusProperties { onExit = { cancelFocusChange() } }
            .focusGroup()
            .focusRequester(containerFocusRequester)
            .focusable()
            .onPreviewKeyEvent { event ->
                if (event.key == Key.Back && event.type == KeyEventType.KeyUp) {
                    onDismiss()
                    true
                } else {
                    false
                }
            }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss,
            ),
    ) {
        // Focus sentinel: any directional move from here lands on the selected item.
        Box(
            Modifier
                .focusProperties {
                    // All four directions point at the same item, so the first directional press
                    // from the sentinel always lands on the current selection.
                    right = itemFocusRequesters[selectedIndex]
                    left = itemFocusRequesters[selectedIndex]
                    up = itemFocusRequesters[selectedIndex]
                    down = itemFocusRequesters[selectedIndex]
                }
                .focusRequester(sentinelFocusRequester)
                .focusable()
        )
        // Writing the measured size into shared state re-runs the offset lambda and the body
        // placement, and it restarts the focus effect. Fixing both widthIn bounds to resolvedWidth
        // pins the panel's width.
        Box(
            modifier = Modifier
                .onSizeChanged { size ->
                    contentWidthPx.value = size.width
                    contentHeightPx.value = size.height
                }
                .offset {
                    // Before the first measurement the width is 0, so resolvedWidthPx stands in.
                    // For example, with contentWidthPx at 0 and resolvedWidthPx at 600, placement
                    // uses 600. Height has no such fallback and is passed as stored.
                    val contentWidthForLayout = if (contentWidthPx.value > 0) contentWidthPx.value else resolvedWidthPx
                    resolveDropdownPlacement(
                        anchorBounds = anchorBounds,
                        contentWidthPx = contentWidthForLayout,
                        contentHeightPx = contentHeightPx.value,
                        screenWidthPx = screenWidthPx,
                        screenHeightPx = screenHeightPx,
                        edgePaddingPx = edgePaddingPx,
                        gapPx = gapPx,
                        connectorLiftPx = connectorLiftPx,
                        verticalOffsetPx = verticalOffsetPx,
                        alignment = alignment,
                    )
                }
                .widthIn(min = resolvedWidth, max = resolvedWidth)
                // Consumes clicks on the dropdown so they don't reach the dismissing backdrop.
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {},
                ),
        ) {
            // The same placement is computed again in composition to get its x. It must use the
            // same inputs as the offset lambda so the connector lines up with where the panel is
            // actually drawn.
            val resolvedContentWidthPx = if (contentWidthPx.value > 0) contentWidthPx.value else resolvedWidthPx
            val resolvedPlacement = resolveDropdownPlacement(
                anchorBounds = anchorBounds,
                contentWidthPx = resolvedContentWidthPx,
                contentHeightPx = contentHeightPx.value,
                screenWidthPx = screenWidthPx,
                screenHeightPx = screenHeightPx,
                edgePaddingPx = edgePaddingPx,
                gapPx = gapPx,
                connectorLiftPx = connectorLiftPx,
                verticalOffsetPx = verticalOffsetPx,
                alignment = alignment,
            )
            // The connector's left edge is computed relative to the panel's x and width, then kept
            // within connectorSideInsetPx of the sides by the helper.
            val connectorLeftPx = resolveDropdownConnectorLeftPx(
                anchorBounds = anchorBounds,
                dropdownX = resolvedPlacement.x,
                dropdownWidthPx = resolvedContentWidthPx,
                connectorWidthPx = connectorWidthPx,
                sideInsetPx = connectorSideInsetPx,
            )
            // The horizontal connector pixel value is converted to Dp and passed as
            // connectorTopOffset. Passing onDismiss as dismissOnSelection closes the overlay when
            // an option is chosen.
            GamepadDropdownBody(
                options = options,
                optionFocusRequesters = itemFocusRequesters,
                soundManager = soundManager,
                dropdownMaxHeight = dropdownMaxHeight,
                connectorTopOffset = with(density) { connectorLeftPx.toDp() },
                dropdownShape = cornerRadius,
                menuPaddingVertical = verticalPadding,
                selectionFocusInset = edgeFocusInset,
                itemOuterPaddingVertical = outerVerticalPadding,
                itemOuterPaddingHorizontal = itemOuterPaddingH,
                itemInnerPaddingHorizontal = specs.legacyItemInnerPaddingH,
                itemInnerPaddingVertical = specs.legacyItemInnerPaddingV,
                itemCornerRadius = itemCornerRadius,
                itemIconSize = dimensionResource(R.dimen.view_mode_popup_item_icon_size),
                dropdownTonalElevation = dimensionResource(R.dimen.view_mode_popup_tonal_elevation),
                specs = specs,
                dismissOnSelection = onDismiss,
            )
        }
    }
}
