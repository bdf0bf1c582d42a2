/*
 * Shows a list of options as a dropdown that a gamepad can drive, either inside a platform Popup
 * (GamepadDropdownOverlay) or inside an in-tree overlay shell whose content comes from a shared
 * GamepadDropdownHostState (GamepadDropdownInTreeOverlay). Both paths size the menu with
 * resolveDropdownWidth and resolveDropdownMaxHeight, then position it with
 * resolveDropdownPlacement from the anchor bounds and the measured size. Both then render the rows
 * through GamepadDropdownBody. The measured size is kept in state written by onSizeChanged, so the
 * first pass places the menu using the resolved width and a zero height, and placement runs again
 * once real sizes arrive. Focus is chained row to row with one FocusRequester per option, and the
 * first focus goes to the selected option or else to the first one.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherOverlaySurface
import com.obnelia.launcher.ui.designsystem.style.LauncherToggleChip
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsTileInteractiveClick
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import kotlinx.coroutines.launch

/**
 * Holds no host by default, so any reader outside a provider gets null and has to handle a missing
 * host itself.
 */
val LocalGamepadDropdownHost = staticCompositionLocalOf<GamepadDropdownHostState?> { null }

@Composable
fun rememberGamepadDropdownHostState(): GamepadDropdownHostState {
    // Remembered so the same host state survives recomposition; a new one is created only when
    // this call leaves and re-enters composition.
    return remember { GamepadDropdownHostState() }
}

/**
 * Durations in milliseconds for the scale animation built in resolveDropdownAnimation; only the
 * exit duration is visible outside this file.
 */
private const val DROPDOWN_ENTER_ANIMATION_MS = 180
const val DROPDOWN_EXIT_ANIMATION_MS = 80

/**
 * Connector sizes used by the body and by the pixel maths below; at 0.dp they make
 * connectorLiftPx, connectorWidthPx and the side inset all zero, so they shift nothing.
 */
private val DropdownConnectorHeight = 0.dp

private val DropdownConnectorWidth = 0.dp

private val DropdownConnectorOverlap = 0.dp

private val DropdownConnectorSideInset = 0.dp

@Composable
private fun rememberGamepadDropdownLayoutSpecs(): GamepadDropdownLayoutSpecs {
    // Reads every size from dimension resources on each composition, so the values follow the
    // current resource configuration, such as density or screen size qualifiers.
    return GamepadDropdownLayoutSpecs(
        baseMaxHeight = dimensionResource(R.dimen.gamepad_dropdown_base_max_height),
        absoluteMaxWidth = dimensionResource(R.dimen.gamepad_dropdown_absolute_max_width),
        screenEdgePadding = dimensionResource(R.dimen.gamepad_dropdown_screen_edge_padding),
        leadingContentWidthBonus = dimensionResource(R.dimen.gamepad_dropdown_leading_content_width_bonus),
        mediumWidthBonus = dimensionResource(R.dimen.gamepad_dropdown_medium_width_bonus),
        longWidthBonus = dimensionResource(R.dimen.gamepad_dropdown_long_width_bonus),
        itemSpacingCompact = dimensionResource(R.dimen.gamepad_dropdown_item_spacing_compact),
        bringIntoViewExtraPadding = dimensionResource(R.dimen.gamepad_dropdown_bring_into_view_extra_padding),
        itemContentSpacing = dimensionResource(R.dimen.gamepad_dropdown_item_content_spacing),
        legacyItemInnerPaddingH = dimensionResource(R.dimen.gamepad_dropdown_legacy_item_inner_padding_horizontal),
        legacyItemInnerPaddingV = dimensionResource(R.dimen.gamepad_dropdown_legacy_item_inner_padding_vertical)
    )
}

/**
 * Adds fixed bonuses to the caller's base width and then caps the result by the screen. For
 * example, base 200dp with leading content (+24) gives 224; a longest label of 20 characters adds
 * the medium bonus (+40) for 264; with a 320dp screen and 16dp edge padding the cap is
 * min(absoluteMaxWidth, 288), so the result is 264 if absoluteMaxWidth is at least that.
 */
private fun resolveDropdownWidth(
    baseWidth: Dp,
    options: List<GamepadDropdownOption>,
    screenWidth: Dp,
    specs: GamepadDropdownLayoutSpecs,
    leadingContentBonus: Dp = specs.leadingContentWidthBonus,
    mediumLabelBonus: Dp = specs.mediumWidthBonus,
    longLabelBonus: Dp = specs.longWidthBonus
): Dp {
    var width = baseWidth
    if (options.any { it.hasLeadingContent }) {
        width += leadingContentBonus
    }
    // An empty list gives 0, so no label bonus applies; length counts characters, not rendered
    // text width.
    val longestLabel = options.maxOfOrNull { it.label.length } ?: 0
    val labelWidth = when {
        // Both thresholds are inclusive: 28 or more characters takes the long bonus, and 18 to 27
        // takes the medium bonus.
        longestLabel >= 28 -> width + longLabelBonus
        longestLabel >= 18 -> width + mediumLabelBonus
        else -> width
    }
    // The screen-based cap never drops below the width before label bonuses.
    val maxWidth = minOf(specs.absoluteMaxWidth, (screenWidth - (specs.screenEdgePadding * 2)).coerceAtLeast(width))
    // Only the label-adjusted width is capped; absoluteMaxWidth can still bring the result below
    // the width that includes the leading-content bonus.
    return labelWidth.coerceAtMost(maxWidth)
}

/**
 * Picks the tallest the list may grow. The base is specs.baseMaxHeight limited by the screen
 * height minus both edge paddings. With placeAboveAnchor the free space above the anchor applies.
 * In the default mode the free space below applies. With attachBelowAnchor only the base applies,
 * since placement may later flip the menu. Example: screen 2000px, edge 32, gap 16, anchor bottom
 * 1500 gives 452px of space, which is 226dp at density 2, then capped by the base.
 */
fun resolveDropdownMaxHeight(
    anchorBounds: Rect?,
    screenHeightPx: Int,
    edgePaddingPx: Int,
    gapPx: Int,
    density: Density,
    specs: GamepadDropdownLayoutSpecs,
    attachBelowAnchor: Boolean = false,
    placeAboveAnchor: Boolean = false
): Dp {
    val availableHeight = density.run {
        (screenHeightPx - (edgePaddingPx * 2)).coerceAtLeast(0).toDp()
    }
    val baseMaxHeight = minOf(specs.baseMaxHeight, availableHeight)
    if (placeAboveAnchor && anchorBounds != null) {
        val spacePx = (anchorBounds.top.toInt() - gapPx - edgePaddingPx).coerceAtLeast(0)
        // A zero space (anchor at or beyond the usable edge) falls through to the base height
        // instead of collapsing the list to nothing.
        if (spacePx != 0) {
            return density.run { spacePx.toDp().coerceAtMost(baseMaxHeight) }
        }
    } else if (!attachBelowAnchor && anchorBounds != null) {
        val spacePx = (screenHeightPx - anchorBounds.bottom.toInt() - gapPx - edgePaddingPx).coerceAtLeast(0)
        if (spacePx != 0) {
            return density.run { spacePx.toDp().coerceAtMost(baseMaxHeight) }
        }
    }
    return baseMaxHeight
}

/**
 * Returns the top-left pixel position of the menu. With no anchor, the menu is centred: the x uses
 * the content width, and both vertical anchor edges become the same centred top, so Start and End
 * alignment give the same x. A content width or height of 0 means not yet measured.
 */
fun resolveDropdownPlacement(
    anchorBounds: Rect?,
    contentWidthPx: Int,
    contentHeightPx: Int,
    screenWidthPx: Int,
    screenHeightPx: Int,
    edgePaddingPx: Int,
    gapPx: Int,
    connectorLiftPx: Int,
    verticalOffsetPx: Int,
    alignment: GamepadDropdownAlignment,
    attachBelowAnchor: Boolean = false,
    placeAboveAnchor: Boolean = false
): IntOffset {
    val anchorLeft = anchorBounds?.left?.toInt() ?: (screenWidthPx - contentWidthPx) / 2
    val anchorRight = anchorBounds?.right?.toInt() ?: (anchorLeft + contentWidthPx)
    val anchorBottom = anchorBounds?.bottom?.toInt() ?: (screenHeightPx - contentHeightPx) / 2
    val anchorTop = anchorBounds?.top?.toInt() ?: (screenHeightPx - contentHeightPx) / 2
    // The upper bound keeps the right edge inside the edge padding; coerceAtLeast keeps the range
    // valid when the content is wider than the screen, which pins x to the left padding.
    val maxX = if (contentWidthPx > 0) {
        (screenWidthPx - contentWidthPx - edgePaddingPx).coerceAtLeast(edgePaddingPx)
    } else {
        screenWidthPx - edgePaddingPx
    }
    // Start lines up the left edges and End lines up the right edges; for example, anchorRight 900
    // and width 300 give x = 600 before clamping.
    val x = when (alignment) {
        GamepadDropdownAlignment.Start -> anchorLeft
        GamepadDropdownAlignment.End -> anchorRight - contentWidthPx
    }.coerceIn(edgePaddingPx, maxX)
    // Default position: just below the anchor by the gap, raised by the connector lift, then
    // shifted by the caller's vertical offset.
    var y = anchorBottom + gapPx - connectorLiftPx + verticalOffsetPx
    if (placeAboveAnchor) {
        // Puts the menu's bottom a gap above the anchor top; for example, anchorTop 800, gap 16,
        // height 400 and no lift or offset give y = 384.
        y = anchorTop - gapPx - contentHeightPx + connectorLiftPx + verticalOffsetPx
        y = y.coerceIn(
            edgePaddingPx,
            if (contentHeightPx > 0) {
                (screenHeightPx - contentHeightPx - edgePaddingPx).coerceAtLeast(edgePaddingPx)
            } else {
                screenHeightPx - edgePaddingPx
            }
        )
    } else if (attachBelowAnchor) {
        // attachBelowAnchor tries below first, then above, and clamps into the screen only when
        // neither side has room.
        val anchorTopWithGap = anchorTop - gapPx
        // An unmeasured height (0 or less) counts as fitting, so the first pass always stays below
        // the anchor.
        val fitsBelow = contentHeightPx <= 0 || contentHeightPx <= screenHeightPx - anchorBottom - gapPx - edgePaddingPx
        val fitsAbove = contentHeightPx <= anchorTopWithGap - edgePaddingPx
        // Fits below: y keeps the below-anchor value and is not clamped.
        if (fitsBelow) {
        } else if (fitsAbove) {
            // Flipped above: the vertical offset is subtracted here, mirroring the downward shift
            // used below the anchor.
            y = anchorTopWithGap + connectorLiftPx - verticalOffsetPx - contentHeightPx
            y = y.coerceAtLeast(edgePaddingPx)
        } else {
            // Neither side has room: the menu is clamped to the screen, and a menu taller than the
            // usable height lands at the top edge padding.
            y = y.coerceIn(
                edgePaddingPx,
                (screenHeightPx - contentHeightPx - edgePaddingPx).coerceAtLeast(edgePaddingPx)
            )
        }
    } else {
        // Default mode clamps in both directions, using screen height minus padding as the upper
        // bound while the height is unmeasured.
        y = y.coerceIn(
            edgePaddingPx,
            if (contentHeightPx > 0) {
                (screenHeightPx - contentHeightPx - edgePaddingPx).coerceAtLeast(edgePaddingPx)
            } else {
                screenHeightPx - edgePaddingPx
            }
        )
    }
    return IntOffset(x, y)
}

/**
 * Scales from the top corner on the aligned side: top-left for Start, top-right for End, matching
 * the edge that placement lines up with the anchor.
 */
fun resolveDropdownAnimation(
    alignment: GamepadDropdownAlignment
): OverlayAnimation.ScaleFromOrigin {
    val transformOrigin = when (alignment) {
        GamepadDropdownAlignment.Start -> TransformOrigin(0f, 0f)
        GamepadDropdownAlignment.End -> TransformOrigin(1f, 0f)
    }
    return OverlayAnimation.ScaleFromOrigin(
        transformOrigin = transformOrigin,
        enterAnimationMs = DROPDOWN_ENTER_ANIMATION_MS,
        exitAnimationMs = DROPDOWN_EXIT_ANIMATION_MS
    )
}

/**
 * Scrolls a focused row into view with extra room above and below, so its focus ring and some
 * margin show inside the scrolling column. composed gives each element its own requester,
 * coroutine scope and state.
 */
private fun Modifier.dropdownBringIntoViewOnFocus(
    extraPadding: Dp
): Modifier = composed {
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val extraPaddingPx = with(density) { extraPadding.toPx() }
    // Stays at IntSize.Zero until the first layout; no request is made before then, since the
    // rectangle would be empty.
    val sizeState = remember { mutableStateOf(IntSize.Zero) }
    val hasFocusState = remember { mutableStateOf(false) }
    this
        .bringIntoViewRequester(bringIntoViewRequester)
        .onSizeChanged { sizeState.value = it }
        .onFocusChanged {
            // hasFocus is also true when a child of this element holds focus.
            val hasFocus = it.hasFocus
            // Acts only on the change from unfocused to focused, so repeated focus callbacks while
            // already focused do not start new scrolls.
            if (
                hasFocus &&
                !hasFocusState.value &&
                sizeState.value != IntSize.Zero
            ) {
                // bringIntoView suspends, so it runs in the composition's scope; the rectangle
                // reaches extraPadding above the top and below the bottom of the element.
                coroutineScope.launch {
                    val size = sizeState.value
                    bringIntoViewRequester.bringIntoView(
                        Rect(
                            left = 0f,
                            top = -extraPaddingPx,
                            right = size.width.toFloat(),
                            bottom = size.height + extraPaddingPx
                        )
                    )
                }
            }
            // Updated on every callback, so losing focus makes the next gain trigger a scroll
            // again.
            hasFocusState.value = hasFocus
        }
}

/**
 * Returns the connector's left offset relative to the menu's own left edge, centred under the
 * anchor and kept within the side insets. Example: anchor centre 500, dropdownX 400, width 300,
 * connector 20, inset 12 gives 90, which lies in the range [12, 268]. With no anchor, the
 * connector centres on the menu.
 */
internal fun resolveDropdownConnectorLeftPx(
    anchorBounds: Rect?,
    dropdownX: Int,
    dropdownWidthPx: Int,
    connectorWidthPx: Int,
    sideInsetPx: Int
): Int {
    val anchorCenterX = anchorBounds?.center?.x?.toInt() ?: (dropdownX + dropdownWidthPx / 2)
    val preferredLeft = (anchorCenterX - dropdownX - connectorWidthPx / 2)
        .coerceIn(sideInsetPx, (dropdownWidthPx - connectorWidthPx - sideInsetPx).coerceAtLeast(sideInsetPx))
    return preferredLeft
}

/**
 * Draws the connector and the menu surface, with a scrolling column of toggle chips, one per
 * option. optionFocusRequesters is indexed by option position and must hold at least options.size
 * entries.
 */
@Composable
internal fun GamepadDropdownBody(
    options: List<GamepadDropdownOption>,
    optionFocusRequesters: Array<FocusRequester>,
    soundManager: SoundManager,
    dropdownMaxHeight: Dp,
    connectorTopOffset: Dp,
    dropdownShape: Dp,
    menuPaddingVertical: Dp,
    selectionFocusInset: Dp,
    itemOuterPaddingVertical: Dp,
    itemOuterPaddingHorizontal: Dp,
    itemInnerPaddingHorizontal: Dp,
    itemInnerPaddingVertical: Dp,
    itemCornerRadius: Dp,
    itemIconSize: Dp,
    dropdownTonalElevation: Dp,
    specs: GamepadDropdownLayoutSpecs,
    dismissOnSelection: () -> Unit
) {
    val view = androidx.compose.ui.platform.LocalView.current
    // Adds the focus-ring inset to the bring-into-view margin, so the ring of a row at the scroll
    // edge is not clipped.
    val dropdownEdgePadding = specs.bringIntoViewExtraPadding + selectionFocusInset

    Box(modifier = Modifier.fillMaxWidth()) {
        // Drawn first in the Box, so the menu surface below paints over any overlap with the
        // connector.
        LauncherOverlaySurface(
            shape = RoundedCornerShape(50), // Pill-shaped connector
            modifier = Modifier
                .offset(connectorTopOffset, 0.dp)
                .size(DropdownConnectorWidth, DropdownConnectorHeight),
            tonalElevation = dropdownTonalElevation,
            containerAlpha = 0.96f
        ) {}

        LauncherOverlaySurface(
            shape = RoundedCornerShape(dropdownShape),
            modifier = Modifier.padding(top = DropdownConnectorHeight - DropdownConnectorOverlap),
            tonalElevation = dropdownTonalElevation,
            containerAlpha = 0.96f
        ) {
            // heightIn comes before verticalScroll, so it limits the viewport while the rows
            // scroll; the padding sits inside the scroll and includes the focus inset, so the
            // first and last rings have room.
            Column(
                modifier = Modifier
                    .heightIn(max = dropdownMaxHeight)
                    .verticalScroll(rememberScrollState())
                    .padding(vertical = menuPaddingVertical + selectionFocusInset),
                verticalArrangement = Arrangement.spacedBy(specs.itemSpacingCompact),
                horizontalAlignment = Alignment.Start
            ) {
                options.forEachIndexed { index, option ->
                    val isSelected = option.isSelected
                    val itemShape = RoundedCornerShape(itemCornerRadius)
                    LauncherToggleChip(
                        checked = isSelected,
                        enabled = true,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = itemOuterPaddingHorizontal,
                                vertical = itemOuterPaddingVertical
                            )
                            .focusRequester(optionFocusRequesters[index])
                            .dropdownBringIntoViewOnFocus(dropdownEdgePadding)
                            .focusProperties {
                                // Sideways moves are cancelled, and so are up from the first row
                                // and down from the last, so focus never wraps or leaves the list;
                                // the other rows move to their exact neighbours.
                                left = FocusRequester.Cancel
                                right = FocusRequester.Cancel
                                up = if (index == 0) {
                                    FocusRequester.Cancel
                                } else {
                                    optionFocusRequesters[index - 1]
                                }
                                down = if (index == options.lastIndex) {
                                    FocusRequester.Cancel
                                } else {
                                    optionFocusRequesters[index + 1]
                                }
                            }
                            .onFocusChanged { focusState ->
                                if (focusState.hasFocus) {
                                    // Gives a clock-tick haptic each time a row gains focus,
                                    // including the first focus when the menu opens.
                                    view.performHapticFeedback(
                                        android.view.HapticFeedbackConstants.CLOCK_TICK
                                    )
                                }
                            }
                            .settingsTileInteractiveClick(
                                soundManager = soundManager,
                                focusStyle = if (option.isSelected) {
                                    SettingsControlFocusStyle.Detached
                                } else {
                                    SettingsControlFocusStyle.Attached
                                }
                            ) {
                                // Dismissal runs before the option's callback, so the menu is
                                // already asked to close when onSelected executes.
                                if (option.dismissOnSelection) {
                                    dismissOnSelection()
                                }
                                option.onSelected()
                            },
                        shape = itemShape
                    ) {
                        Row(
                            modifier = Modifier.padding(
                                horizontal = itemInnerPaddingHorizontal,
                                vertical = itemInnerPaddingVertical
                            ),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The spacer is added whenever hasLeadingContent is true, even if
                            // leadingContent is null and draws nothing.
                            if (option.hasLeadingContent) {
                                option.leadingContent?.invoke()
                                Spacer(modifier = Modifier.width(specs.itemContentSpacing))
                            }
                            Text(
                                text = option.label,
                                style = MaterialTheme.typography.bodyMedium,
                                color = MaterialTheme.colorScheme.onSurface,
                                maxLines = 2
                            )
                            // A trailing check mark marks the selected row; it has no content
                            // description, and its size comes from itemIconSize.
                            if (option.isSelected) {
                                Spacer(modifier = Modifier.width(specs.itemContentSpacing))
                                Icon(
                                    imageVector = Icons.Default.Check,
                                    contentDescription = null,
                                    modifier = Modifier.size(itemIconSize),
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Renders the dropdown that the host state currently holds, inside GamepadOverlayShell instead of
 * a Popup; nothing is drawn when the host has no dropdown or its options are empty. Per-dropdown
 * overrides replace the spec width bonuses. The anchor bounds come from a provider that is called
 * again on each composition and in the offset lambda during placement.
 */
@Composable
fun GamepadDropdownInTreeOverlay(
    state: GamepadDropdownHostState
) {
    val dropdownState = state.current ?: return
    val options = dropdownState.options
    if (options.isEmpty()) return

    val soundManager = LocalSoundManager.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val specs = rememberGamepadDropdownLayoutSpecs()
    // Keyed on the option keys: the same keys keep their requesters across recompositions, and any
    // change in keys or their order creates a fresh set.
    val optionFocusRequesters = remember(options.map { it.key }) {
        Array(options.size) { FocusRequester() }
    }
    // indexOfFirst returns -1 when nothing is selected, which is coerced to 0, the first option.
    val initialFocusIndex = options.indexOfFirst { it.isSelected }.coerceAtLeast(0)
    val popupShape = dimensionResource(R.dimen.view_mode_popup_corner_radius)
    val menuPaddingVertical = dimensionResource(R.dimen.view_mode_popup_padding_vertical)
    val itemOuterPaddingVertical = dimensionResource(R.dimen.view_mode_popup_item_outer_padding_vertical)
    val itemOuterPaddingHorizontal = dimensionResource(R.dimen.view_mode_popup_item_outer_padding_horizontal)
    val itemInnerPaddingHorizontal = dimensionResource(R.dimen.view_mode_popup_item_inner_padding_horizontal)
    val itemInnerPaddingVertical = dimensionResource(R.dimen.view_mode_popup_item_inner_padding_vertical)
    val itemCornerRadius = dimensionResource(R.dimen.view_mode_popup_item_corner_radius)
    val itemIconSize = dimensionResource(R.dimen.view_mode_popup_item_icon_size)
    val anchorGap = dimensionResource(R.dimen.gamepad_dropdown_anchor_gap)
    val selectionFocusBorderWidth = dimensionResource(R.dimen.settings_focus_border_width)
    val selectionFocusInset =
        selectionFocusBorderWidth + dimensionResource(R.dimen.settings_focus_detached_ring_gap)

    val edgePaddingPx = with(density) { specs.screenEdgePadding.roundToPx() }
    // Screen size comes from the configuration in dp and is rounded to whole pixels for the
    // placement maths.
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.roundToPx() }
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.roundToPx() }
    val gapPx = with(density) { anchorGap.roundToPx() }
    val screenWidthDp = configuration.screenWidthDp.dp
    // A null override falls back to the spec value for each of the three bonuses.
    val leadingContentBonus = dropdownState.leadingContentWidthBonusOverride
        ?: specs.leadingContentWidthBonus
    val mediumWidthBonus = dropdownState.mediumWidthBonusOverride
        ?: specs.mediumWidthBonus
    val longWidthBonus = dropdownState.longWidthBonusOverride
        ?: specs.longWidthBonus
    val resolvedWidth = resolveDropdownWidth(
        baseWidth = dropdownState.width,
        options = options,
        screenWidth = screenWidthDp,
        specs = specs,
        leadingContentBonus = leadingContentBonus,
        mediumLabelBonus = mediumWidthBonus,
        longLabelBonus = longWidthBonus
    )
    val anchorBoundsProvider = dropdownState.anchorBoundsProvider
    val resolvedDropdownMaxHeight = resolveDropdownMaxHeight(
        anchorBounds = anchorBoundsProvider(),
        screenHeightPx = screenHeightPx,
        edgePaddingPx = edgePaddingPx,
        gapPx = gapPx,
        density = density,
        specs = specs,
        attachBelowAnchor = dropdownState.attachBelowAnchor,
        placeAboveAnchor = dropdownState.placeAboveAnchor
    )
    val verticalOffsetPx = with(density) { dropdownState.verticalOffset.roundToPx() }
    val connectorLiftPx = with(density) { (DropdownConnectorHeight - DropdownConnectorOverlap).roundToPx() }
    val connectorWidthPx = with(density) { DropdownConnectorWidth.roundToPx() }
    val connectorSideInsetPx = with(density) { DropdownConnectorSideInset.roundToPx() }
    val resolvedDropdownWidthPx = with(density) { resolvedWidth.roundToPx() }

    // Both stay 0 until the shell content is first measured; a 0 width falls back to
    // resolvedDropdownWidthPx, and a 0 height skips the height-based limits in placement.
    val measuredDropdownWidth = remember { mutableStateOf(0) }
    val measuredDropdownHeight = remember { mutableStateOf(0) }
    val animation = resolveDropdownAnimation(alignment = dropdownState.alignment)

    // Scrim and surface alphas are 0, so only the body's own surfaces are visible; the shell's
    // dismiss calls state.dismiss() with no refocus argument.
    GamepadOverlayShell(
        onDismiss = { state.dismiss() },
        initialFocusRequester = optionFocusRequesters[initialFocusIndex],
        animation = animation,
        contentAlignment = Alignment.TopStart,
        scrimAlpha = 0f,
        modifier = Modifier
            .onSizeChanged { size ->
                measuredDropdownWidth.value = size.width
                measuredDropdownHeight.value = size.height
            }
            .offset {
                // Runs in the placement phase, so it reads the latest anchor bounds and measured
                // size without the content having to recompose.
                resolveDropdownPlacement(
                    anchorBounds = anchorBoundsProvider(),
                    contentWidthPx = if (measuredDropdownWidth.value > 0) {
                        measuredDropdownWidth.value
                    } else {
                        resolvedDropdownWidthPx
                    },
                    contentHeightPx = measuredDropdownHeight.value,
                    screenWidthPx = screenWidthPx,
                    screenHeightPx = screenHeightPx,
                    edgePaddingPx = edgePaddingPx,
                    gapPx = gapPx,
                    connectorLiftPx = connectorLiftPx,
                    verticalOffsetPx = verticalOffsetPx,
                    alignment = dropdownState.alignment,
                    attachBelowAnchor = dropdownState.attachBelowAnchor,
                    placeAboveAnchor = dropdownState.placeAboveAnchor
                )
            }
            .widthIn(min = resolvedWidth, max = resolvedWidth),
        surfaceAlpha = 0f,
        cornerRadius = popupShape,
        tonalElevation = 0.dp,
    ) {
        // Placement is recomputed here with the same inputs as the offset lambda, so the connector
        // lines up with the x that the shell actually uses.
        val anchorBounds = anchorBoundsProvider()
        val dropdownWidthPx = if (measuredDropdownWidth.value > 0) {
            measuredDropdownWidth.value
        } else {
            resolvedDropdownWidthPx
        }
        val dropdownOffset = resolveDropdownPlacement(
            anchorBounds = anchorBounds,
            contentWidthPx = dropdownWidthPx,
            contentHeightPx = measuredDropdownHeight.value,
            screenWidthPx = screenWidthPx,
            screenHeightPx = screenHeightPx,
            edgePaddingPx = edgePaddingPx,
            gapPx = gapPx,
            connectorLiftPx = connectorLiftPx,
            verticalOffsetPx = verticalOffsetPx,
            alignment = dropdownState.alignment,
            attachBelowAnchor = dropdownState.attachBelowAnchor,
            placeAboveAnchor = dropdownState.placeAboveAnchor
        )
        GamepadDropdownBody(
            options = options,
            optionFocusRequesters = optionFocusRequesters,
            soundManager = soundManager,
            dropdownMaxHeight = resolvedDropdownMaxHeight,
            connectorTopOffset = with(density) {
                resolveDropdownConnectorLeftPx(
                    anchorBounds = anchorBounds,
                    dropdownX = dropdownOffset.x,
                    dropdownWidthPx = dropdownWidthPx,
                    connectorWidthPx = connectorWidthPx,
                    sideInsetPx = connectorSideInsetPx
                ).toDp()
            },
            dropdownShape = popupShape,
            menuPaddingVertical = menuPaddingVertical,
            selectionFocusInset = selectionFocusInset,
            itemOuterPaddingVertical = itemOuterPaddingVertical,
            itemOuterPaddingHorizontal = itemOuterPaddingHorizontal,
            itemInnerPaddingHorizontal = itemInnerPaddingHorizontal,
            itemInnerPaddingVertical = itemInnerPaddingVertical,
            itemCornerRadius = itemCornerRadius,
            itemIconSize = itemIconSize,
            dropdownTonalElevation = 0.dp,
            specs = specs,
            dismissOnSelection = { state.dismiss(refocusTrigger = true) }
        )
    }
}

/**
 * Shows the dropdown in a focusable platform Popup, using anchor bounds passed in directly. It
 * calls resolveDropdownMaxHeight and resolveDropdownPlacement without the above or attach flags,
 * so the menu sits below the anchor and is clamped to the screen. The row spacing, the legacy
 * inner padding and a 0.dp icon size differ from the in-tree path. Initial focus is set by the
 * LaunchedEffect at the end.
 */
@Composable
fun GamepadDropdownOverlay(
    options: List<GamepadDropdownOption>,
    onDismiss: () -> Unit,
    width: Dp = dimensionResource(R.dimen.view_mode_popup_width),
    anchorBounds: Rect? = null,
    verticalOffset: Dp = 0.dp,
    alignment: GamepadDropdownAlignment = GamepadDropdownAlignment.Start
) {
    if (options.isEmpty()) return

    val soundManager = LocalSoundManager.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val specs = rememberGamepadDropdownLayoutSpecs()
    val popupFocusRequester = remember { FocusRequester() }
    val bodyFocusRequester = remember { FocusRequester() }
    val optionFocusRequesters = remember(options.map { it.key }) {
        Array(options.size) { FocusRequester() }
    }
    // Same fallback as the in-tree path: no selected option means focus starts at index 0.
    val initialFocusIndex = options.indexOfFirst { it.isSelected }.takeIf { it >= 0 } ?: 0
    val popupShape = dimensionResource(R.dimen.view_mode_popup_corner_radius)
    val menuPaddingVertical = dimensionResource(R.dimen.view_mode_popup_padding_vertical)
    val itemSpacing = dimensionResource(R.dimen.spacing_small)
    val itemOuterPaddingHorizontal = dimensionResource(R.dimen.view_mode_popup_item_outer_padding_horizontal)
    val itemCornerRadius = dimensionResource(R.dimen.view_mode_popup_item_corner_radius)
    val anchorGap = dimensionResource(R.dimen.gamepad_dropdown_anchor_gap)
    val selectionFocusBorderWidth = dimensionResource(R.dimen.settings_focus_border_width)
    val selectionFocusInset =
        selectionFocusBorderWidth + dimensionResource(R.dimen.settings_focus_detached_ring_gap)

    val edgePaddingPx = with(density) { specs.screenEdgePadding.roundToPx() }
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.roundToPx() }
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.roundToPx() }
    val gapPx = with(density) { anchorGap.roundToPx() }
    val resolvedWidth = resolveDropdownWidth(
        baseWidth = width,
        options = options,
        screenWidth = configuration.screenWidthDp.dp,
        specs = specs
    )
    val resolvedDropdownMaxHeight = resolveDropdownMaxHeight(
        anchorBounds = anchorBounds,
        screenHeightPx = screenHeightPx,
        edgePaddingPx = edgePaddingPx,
        gapPx = gapPx,
        density = density,
        specs = specs
    )
    val verticalOffsetPx = with(density) { verticalOffset.roundToPx() }
    val connectorLiftPx = with(density) { (DropdownConnectorHeight - DropdownConnectorOverlap).roundToPx() }
    val connectorWidthPx = with(density) { DropdownConnectorWidth.roundToPx() }
    val connectorSideInsetPx = with(density) { DropdownConnectorSideInset.roundToPx() }
    val resolvedDropdownWidthPx = with(density) { resolvedWidth.roundToPx() }

    val measuredDropdownWidth = remember { mutableStateOf(0) }
    val measuredDropdownHeight = remember { mutableStateOf(0) }

    // focusable = true lets the popup take key and gamepad input; onDismissRequest receives the
    // popup's own dismiss requests, and the same callback closes the menu after a selection.
    Popup(
        alignment = Alignment.TopStart,
        onDismissRequest = onDismiss,
        properties = PopupProperties(focusable = true)
    ) {
        val dropdownWidthPx = if (measuredDropdownWidth.value > 0) {
            measuredDropdownWidth.value
        } else {
            resolvedDropdownWidthPx
        }
        // Computed during the popup's composition, so the menu moves only when the measured size
        // state changes and causes a recomposition.
        val dropdownOffset = resolveDropdownPlacement(
            anchorBounds = anchorBounds,
            contentWidthPx = dropdownWidthPx,
            contentHeightPx = measuredDropdownHeight.value,
            screenWidthPx = screenWidthPx,
            screenHeightPx = screenHeightPx,
            edgePaddingPx = edgePaddingPx,
            gapPx = gapPx,
            connectorLiftPx = connectorLiftPx,
            verticalOffsetPx = verticalOffsetPx,
            alignment = alignment
        )
        // widthIn fixes the width before onSizeChanged, so the recorded width is the fixed width,
        // while the height follows the content.
        Box(
            modifier = Modifier
                .offset { dropdownOffset }
                .widthIn(min = resolvedWidth, max = resolvedWidth)
                .onSizeChanged { size: IntSize ->
                    measuredDropdownWidth.value = size.width
                    measuredDropdownHeight.value = size.height
                }
                .focusRequester(popupFocusRequester)
                .focusGroup()
        ) {
            Box(
                modifier = Modifier
                    .focusRequester(bodyFocusRequester)
                    .focusGroup()
            ) {
                GamepadDropdownBody(
                    options = options,
                    optionFocusRequesters = optionFocusRequesters,
                    soundManager = soundManager,
                    dropdownMaxHeight = resolvedDropdownMaxHeight,
                    connectorTopOffset = with(density) {
                        resolveDropdownConnectorLeftPx(
                            anchorBounds = anchorBounds,
                            dropdownX = dropdownOffset.x,
                            dropdownWidthPx = dropdownWidthPx,
                            connectorWidthPx = connectorWidthPx,
                            sideInsetPx = connectorSideInsetPx
                        ).toDp()
                    },
                    dropdownShape = popupShape,
                    menuPaddingVertical = menuPaddingVertical,
                    selectionFocusInset = selectionFocusInset,
                    itemOuterPaddingVertical = itemSpacing,
                    itemOuterPaddingHorizontal = itemOuterPaddingHorizontal,
                    itemInnerPaddingHorizontal = specs.legacyItemInnerPaddingH,
                    itemInnerPaddingVertical = specs.legacyItemInnerPaddingV,
                    itemCornerRadius = itemCornerRadius,
                    itemIconSize = 0.dp,
                    dropdownTonalElevation = 0.dp,
                    specs = specs,
                    dismissOnSelection = onDismiss
                )
            }
            // Keyed on the measured sizes as well, so the effect runs again after measurement and
            // focus is requested once the menu has its final position.
            LaunchedEffect(
                options,
                initialFocusIndex,
                anchorBounds,
                measuredDropdownWidth.value,
                measuredDropdownHeight.value
            ) {
                // With an anchor, focus waits until a real width has been measured, so the first
                // row is not focused at a provisional position.
                if (anchorBounds != null && measuredDropdownWidth.value == 0) return@LaunchedEffect
                // Waiting one frame lets the rows compose and attach their requesters before focus
                // is requested.
                withFrameNanos { }
                optionFocusRequesters[initialFocusIndex].requestFocus()
            }
        }
    }
}
