/*
 * Builds the Compose modifier chains that settings controls use for focus, scrolling, sound and
 * activation. settingsInteractiveFocus and settingsInteractiveClick resolve a shape, a ring gap
 * and an extra inset, then stack a focus indicator, a scroll nudge when focus arrives, and a focus
 * sound. The click variant also adds a gamepad confirm handler and a touch clickable. The pill,
 * tile, circle, switch and action-button helpers only fix a shape, size or style and pass the rest
 * on. bringFocusRingIntoViewOnFocus keeps the measured size and the previous focus state for each
 * node, so it can ask for scrolling only when focus first arrives.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.obnelia.launcher.ui.modifiers

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundEvent
import com.obnelia.launcher.audio.SoundManager
import kotlinx.coroutines.launch

/**
 * Inset so detached-ring glow is not clipped by Lazy* viewports.
 */
@Composable
fun detachedFocusRingInset(): Dp =
    dimensionResource(R.dimen.settings_focus_detached_ring_gap) +
        dimensionResource(R.dimen.settings_focus_border_width)

/**
 * The padding comes after the scroll modifier, so it lies inside the scrolled content and keeps
 * the first and last children edgeFocusInset away from the viewport edge. With the order reversed,
 * the padding would sit outside the viewport and a ring at the edge would still be clipped.
 * detachedFocusRingInset() gives a matching value.
 */
fun Modifier.edgeFocusInsetScroll(
    scrollState: ScrollState,
    edgeFocusInset: Dp,
    orientation: Orientation = Orientation.Vertical,
): Modifier = when (orientation) {
    Orientation.Vertical -> verticalScroll(scrollState).padding(vertical = edgeFocusInset)
    Orientation.Horizontal -> horizontalScroll(scrollState).padding(horizontal = edgeFocusInset)
}

/**
 * An explicit shape always wins, and the profile is used only when shape is null.
 * RoundedCornerShape(50) means 50 percent corners, which gives fully rounded pill ends. The
 * function must be composable because the Tile branch reads a dimension resource.
 */
@Composable
private fun resolveSettingsShape(shape: Shape?, profile: SettingsControlShapeProfile): Shape =
    shape ?: when (profile) {
        SettingsControlShapeProfile.Pill -> RoundedCornerShape(50)
        SettingsControlShapeProfile.Tile -> RoundedCornerShape(dimensionResource(R.dimen.settings_control_tile_corner_radius))
        SettingsControlShapeProfile.Circle -> CircleShape
    }

/**
 * It is wrapped in composed so that each call site gets its own remembered requester and focus
 * state in bringFocusRingIntoViewOnFocus.
 */
fun Modifier.settingsInteractiveFocus(
    soundManager: SoundManager,
    focusNodeId: String? = null,
    shape: Shape? = null,
    shapeProfile: SettingsControlShapeProfile = SettingsControlShapeProfile.Pill,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
    focusRingGap: Dp? = null,
): Modifier = composed {
    val shape = resolveSettingsShape(shape, shapeProfile)
    val borderWidth = dimensionResource(R.dimen.settings_focus_border_width)
    val scrollExtra = dimensionResource(R.dimen.settings_focus_bring_into_view_extra_padding)
    // An explicit focusRingGap always wins. Detached with no gap falls back to the resource value,
    // and Attached with no gap becomes 0.dp. For example, Detached with null uses the resource
    // gap, while Attached with 3.dp keeps 3.dp.
    val ringGap =
        if (focusStyle == SettingsControlFocusStyle.Detached && focusRingGap == null) {
            dimensionResource(R.dimen.settings_focus_detached_ring_gap)
        } else {
            focusRingGap ?: 0.dp
        }
    // This value is the padding that bringFocusRingIntoViewOnFocus adds on each side. With a 2dp
    // border, a 4dp gap and 8dp extra, Detached gives 1 + 4 + 8 = 13dp. Attached gives 0, which
    // makes that modifier return the chain unchanged.
    val extraInset =
        when (focusStyle) {
            SettingsControlFocusStyle.Attached -> 0.dp
            SettingsControlFocusStyle.Detached ->
                (borderWidth / 2) + ringGap + scrollExtra
        }
    this
        .settingsControlFocusIndicator(
            shape = shape,
            focusNodeId = focusNodeId,
            focusStyle = focusStyle,
            ringGap = ringGap,
        )
        .bringFocusRingIntoViewOnFocus(extraInset)
        .soundFocus(soundManager)
}

/**
 * The shape, gap and inset math repeats settingsInteractiveFocus line for line, so a change to one
 * must be copied to the other to keep focus-only and clickable controls looking the same.
 */
fun Modifier.settingsInteractiveClick(
    soundManager: SoundManager,
    clickSound: SoundEvent = SoundEvent.Select,
    focusNodeId: String? = null,
    shape: Shape? = null,
    shapeProfile: SettingsControlShapeProfile = SettingsControlShapeProfile.Pill,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
    focusRingGap: Dp? = null,
    onClick: () -> Unit,
): Modifier = composed {
    val resolvedShape = resolveSettingsShape(shape, shapeProfile)
    // The interaction source is remembered for each call site. It is paired with indication = null
    // so the clickable draws no ripple, and the focus visuals come only from
    // settingsControlFocusIndicator.
    val interactionSource = remember { MutableInteractionSource() }
    val view = LocalView.current
    val borderWidth = dimensionResource(R.dimen.settings_focus_border_width)
    val scrollExtra = dimensionResource(R.dimen.settings_focus_bring_into_view_extra_padding)
    val ringGap =
        if (focusStyle == SettingsControlFocusStyle.Detached && focusRingGap == null) {
            dimensionResource(R.dimen.settings_focus_detached_ring_gap)
        } else {
            focusRingGap ?: 0.dp
        }
    val extraInset =
        when (focusStyle) {
            SettingsControlFocusStyle.Attached -> 0.dp
            SettingsControlFocusStyle.Detached ->
                (borderWidth / 2) + ringGap + scrollExtra
        }
    this
        .settingsControlFocusIndicator(
            shape = resolvedShape,
            focusNodeId = focusNodeId,
            focusStyle = focusStyle,
            ringGap = ringGap,
        )
        .bringFocusRingIntoViewOnFocus(extraInset)
        .soundFocus(soundManager)
        .gamepadConfirmClick {
            // The gamepad confirm path and the touch path run the same steps in the same order:
            // the sound, a CLOCK_TICK haptic, then the caller's onClick. Both paths use the same
            // clickSound.
            soundManager.play(clickSound)
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            onClick()
        }
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = {
                soundManager.play(clickSound)
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                onClick()
            },
        )
}

/**
 * Tap-only activation with **no** [soundFocus]/[settingsControlFocusIndicator]. Use for settings rows that
 * must not steal keyboard focus from a parent structural row (the row owns focus; this just receives
 * the tap).
 */
fun Modifier.settingsTapOnlyClick(
    soundManager: SoundManager,
    clickSound: SoundEvent = SoundEvent.Select,
    onClick: () -> Unit,
): Modifier = composed {
    val view = LocalView.current
    val interactionSource = remember { MutableInteractionSource() }
    // focusProperties comes before clickable so that the clickable's focus target cannot take
    // focus. The tap is still delivered while keyboard or gamepad focus stays with the parent row.
    this
        .focusProperties { canFocus = false }
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = {
                soundManager.play(clickSound)
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                onClick()
            },
        )
}

/**
 * Pill profile with no shape override and no gap parameter, so a Detached pill uses the default
 * detached ring gap resource.
 */
fun Modifier.settingsPillInteractiveFocus(
    soundManager: SoundManager,
    focusNodeId: String? = null,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
): Modifier = settingsInteractiveFocus(
    soundManager = soundManager,
    focusNodeId = focusNodeId,
    shapeProfile = SettingsControlShapeProfile.Pill,
    focusStyle = focusStyle,
)

fun Modifier.settingsTileInteractiveFocus(
    soundManager: SoundManager,
    focusNodeId: String? = null,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
): Modifier = settingsInteractiveFocus(
    soundManager = soundManager,
    focusNodeId = focusNodeId,
    shapeProfile = SettingsControlShapeProfile.Tile,
    focusStyle = focusStyle,
)

/**
 * Only the circle focus helper passes focusRingGap through, so circular controls can set their
 * ring spacing.
 */
fun Modifier.settingsCircleInteractiveFocus(
    soundManager: SoundManager,
    focusNodeId: String? = null,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
    focusRingGap: Dp? = null,
): Modifier = settingsInteractiveFocus(
    soundManager = soundManager,
    focusNodeId = focusNodeId,
    shapeProfile = SettingsControlShapeProfile.Circle,
    focusStyle = focusStyle,
    focusRingGap = focusRingGap,
)

/**
 * Switches always get an explicit shape and gap, so the profile fallback and the generic detached
 * gap are never used here. In Attached mode the gap 0.dp is passed explicitly.
 */
fun Modifier.settingsSwitchInteractiveFocus(
    soundManager: SoundManager,
    focusNodeId: String? = null,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Detached,
): Modifier = composed {
    val shape = RoundedCornerShape(dimensionResource(R.dimen.settings_switch_corner_radius))
    val ringGap =
        if (focusStyle == SettingsControlFocusStyle.Detached) {
            dimensionResource(R.dimen.settings_switch_focus_ring_gap)
        } else {
            0.dp
        }
    // requiredSize fixes the track to the resource width and height even if the parent's
    // constraints differ. The focus ring and inset are then measured against that fixed size.
    this
        .requiredSize(
            width = dimensionResource(R.dimen.settings_switch_track_width),
            height = dimensionResource(R.dimen.settings_switch_track_height),
        )
        .settingsInteractiveFocus(
            soundManager = soundManager,
            focusNodeId = focusNodeId,
            shape = shape,
            focusStyle = focusStyle,
            focusRingGap = ringGap,
        )
}

/** Primary filled actions: detached focus ring. */
fun Modifier.settingsFilledActionButtonFocus(
    soundManager: SoundManager,
    focusNodeId: String? = null,
    shape: Shape = RoundedCornerShape(50),
    minHeight: Dp? = null,
): Modifier = composed {
    // A null minHeight falls back to the shared filled-button minimum height.
    val height = minHeight ?: dimensionResource(R.dimen.settings_filled_action_button_min_height)
    this
        .heightIn(min = height)
        .settingsInteractiveFocus(
            soundManager = soundManager,
            focusNodeId = focusNodeId,
            shape = shape,
            focusStyle = SettingsControlFocusStyle.Detached,
            focusRingGap = dimensionResource(R.dimen.settings_focus_detached_filled_action_ring_gap),
        )
}

/** When a detached ring extends outside the focused bounds, nudge bring-into-view so it is not clipped. */
private fun Modifier.bringFocusRingIntoViewOnFocus(extraPadding: Dp): Modifier = composed {
    // With no positive padding, the chain is returned without a requester or any remembered state,
    // so Attached controls skip this behaviour entirely.
    if (extraPadding <= 0.dp) return@composed this
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // The value is converted to pixels during composition and captured by the focus callback, so
    // it follows the current density at recomposition.
    val padPx = with(density) { extraPadding.toPx() }
    // rowSize stays IntSize.Zero until the first measurement, and the check below skips any
    // request made before then.
    val rowSize = remember { mutableStateOf(IntSize.Zero) }
    val wasFocused = remember { mutableStateOf(false) }
    this
        .bringIntoViewRequester(bringIntoViewRequester)
        .onSizeChanged { rowSize.value = it }
        .onFocusChanged { state ->
            val nowFocused = state.hasFocus
            // Scrolling is requested only on the transition from not focused to focused. hasFocus
            // is also true when a child holds focus, so moving focus between children of this node
            // does not scroll it again.
            if (nowFocused && !wasFocused.value && rowSize.value != IntSize.Zero) {
                scope.launch {
                    val size = rowSize.value
                    // The rectangle is in the node's local pixels, enlarged by padPx on every
                    // side. A 200x48 node with padPx 26 gives Rect(-26, -26, 226, 74), so the
                    // scroll also reveals the ring around the node.
                    bringIntoViewRequester.bringIntoView(
                        Rect(-padPx, -padPx, size.width + padPx, size.height + padPx),
                    )
                }
            }
            // The previous state is stored after the check, so the next callback compares against
            // this one.
            wasFocused.value = nowFocused
        }
}

/** Secondary actions: attached focus indicator. */
fun Modifier.settingsOutlinedActionButtonFocus(
    soundManager: SoundManager,
    focusNodeId: String? = null,
    shape: Shape = RoundedCornerShape(50),
    minHeight: Dp? = null,
): Modifier = composed {
    // Outlined buttons reuse the filled-button minimum height resource, so both kinds of action
    // button line up.
    val height = minHeight ?: dimensionResource(R.dimen.settings_filled_action_button_min_height)
    this
        .heightIn(min = height)
        .settingsInteractiveFocus(
            soundManager = soundManager,
            focusNodeId = focusNodeId,
            shape = shape,
            focusStyle = SettingsControlFocusStyle.Attached,
        )
}

/**
 * Click wrappers fix the shape profile and forward everything else, including the default Select
 * sound.
 */
fun Modifier.settingsPillInteractiveClick(
    soundManager: SoundManager,
    clickSound: SoundEvent = SoundEvent.Select,
    focusNodeId: String? = null,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
    onClick: () -> Unit,
): Modifier = settingsInteractiveClick(
    soundManager = soundManager,
    clickSound = clickSound,
    focusNodeId = focusNodeId,
    shapeProfile = SettingsControlShapeProfile.Pill,
    focusStyle = focusStyle,
    onClick = onClick,
)

fun Modifier.settingsTileInteractiveClick(
    soundManager: SoundManager,
    clickSound: SoundEvent = SoundEvent.Select,
    focusNodeId: String? = null,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
    onClick: () -> Unit,
): Modifier = settingsInteractiveClick(
    soundManager = soundManager,
    clickSound = clickSound,
    focusNodeId = focusNodeId,
    shapeProfile = SettingsControlShapeProfile.Tile,
    focusStyle = focusStyle,
    onClick = onClick,
)

/**
 * Unlike its focus counterpart, this wrapper exposes no focusRingGap, so a Detached circle click
 * uses the default detached gap resource.
 */
fun Modifier.settingsCircleInteractiveClick(
    soundManager: SoundManager,
    clickSound: SoundEvent = SoundEvent.Select,
    focusNodeId: String? = null,
    focusStyle: SettingsControlFocusStyle = SettingsControlFocusStyle.Attached,
    onClick: () -> Unit,
): Modifier = settingsInteractiveClick(
    soundManager = soundManager,
    clickSound = clickSound,
    focusNodeId = focusNodeId,
    shapeProfile = SettingsControlShapeProfile.Circle,
    focusStyle = focusStyle,
    onClick = onClick,
)
