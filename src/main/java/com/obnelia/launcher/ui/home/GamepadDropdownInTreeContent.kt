/*
 * Builds the in-tree content for a gamepad dropdown. Each time it composes, it reads the anchor's
 * current bounds and works out where the dropdown sits on screen from the content size and the
 * config. It then renders GamepadDropdownBody, whose connector offset comes from that same
 * placement. Measured content width and height are read from shared mutable states, so writing new
 * values to them triggers recomposition and a fresh placement.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager

/**
 * Returns a composable lambda rather than composing directly, so nothing is placed until the
 * caller invokes it with a dismiss callback. Anchor bounds are fetched through a provider, so each
 * recomposition uses fresh coordinates instead of ones captured when the lambda was built.
 */
private fun GamepadDropdownInTreeContent(
    anchorBoundsProvider: () -> Rect,
    resolvedWidthPx: Int,
    screenWidthPx: Int,
    screenHeightPx: Int,
    edgePaddingPx: Int,
    gapPx: Int,
    connectorLiftPx: Int,
    verticalOffsetPx: Int,
    config: GamepadDropdownConfig,
    density: Density,
    options: List<GamepadDropdownOption>,
    itemFocusRequesters: Array<FocusRequester>,
    soundManager: SoundManager,
    dropdownMaxHeight: Dp,
    cornerRadius: Dp,
    verticalPadding: Dp,
    edgeFocusInset: Dp,
    outerVerticalPadding: Dp,
    itemOuterPaddingH: Dp,
    itemInnerPaddingH: Dp,
    itemInnerPaddingV: Dp,
    itemCornerRadius: Dp,
    itemIconSize: Dp,
    specs: GamepadDropdownLayoutSpecs,
    state: GamepadDropdownHostState,
    contentWidthPxDelegate: MutableState<Int>,
    contentHeightPxDelegate: MutableState<Int>,
    connectorWidthPx: Int,
    connectorSideInsetPx: Int,
): @Composable (() -> Unit) -> Unit = { requestDismiss ->
    val anchorBounds = anchorBoundsProvider()
    // The measured width is used once known; until then the resolved width stands in.
    val placement =
        resolveDropdownPlacement(
            anchorBounds = anchorBounds,
            contentWidthPx = if (contentWidthPxDelegate.value > 0) contentWidthPxDelegate.value else resolvedWidthPx,
            contentHeightPx = contentHeightPxDelegate.value,
            screenWidthPx = screenWidthPx,
            screenHeightPx = screenHeightPx,
            edgePaddingPx = edgePaddingPx,
            gapPx = gapPx,
            connectorLiftPx = connectorLiftPx,
            verticalOffsetPx = verticalOffsetPx,
            alignment = config.alignment,
            attachBelowAnchor = config.attachBelowAnchor,
            placeAboveAnchor = config.placeAboveAnchor,
        )
    GamepadDropdownBody(
        options = options,
        optionFocusRequesters = itemFocusRequesters,
        soundManager = soundManager,
        dropdownMaxHeight = dropdownMaxHeight,
        connectorTopOffset =
            with(density) {
                // The connector offset is computed in pixels from the anchor bounds and the
                // resolved dropdown x, then converted with the given density. It repeats the width
                // fallback used for placement so both calls agree. With a stored width of 0 and
                // resolvedWidthPx of 480, both use 480; once 520 is stored, both switch to 520.
                resolveDropdownConnectorLeftPx(
                    anchorBounds = anchorBounds,
                    dropdownX = placement.x,
                    dropdownWidthPx = if (contentWidthPxDelegate.value > 0) contentWidthPxDelegate.value else resolvedWidthPx,
                    connectorWidthPx = connectorWidthPx,
                    sideInsetPx = connectorSideInsetPx,
                ).toDp()
            },
        dropdownShape = cornerRadius,
        menuPaddingVertical = verticalPadding,
        selectionFocusInset = edgeFocusInset,
        itemOuterPaddingVertical = outerVerticalPadding,
        itemOuterPaddingHorizontal = itemOuterPaddingH,
        itemInnerPaddingHorizontal = itemInnerPaddingH,
        itemInnerPaddingVertical = itemInnerPaddingV,
        itemCornerRadius = itemCornerRadius,
        itemIconSize = itemIconSize,
        dropdownTonalElevation = dimensionResource(R.dimen.view_mode_popup_tonal_elevation),
        specs = specs,
        dismissOnSelection = { state.dismiss() },
    )
}
