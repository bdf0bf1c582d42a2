/*
 * Shows a popup for choosing a view mode, placed above an anchor point and wrapped in a gamepad
 * overlay shell. The overlay keeps the mode of the focused row as local state. A change to that
 * state previews the mode, and dismissing through the shell commits it with onModeSelected before
 * calling onDismiss. The focusers, the state and both dismiss paths are handed to
 * ViewModeSelectorOverlayContent. The header composable adds a settings button whose directional
 * focus is sent to a given row focuser, and the item composable draws one radio-style row with
 * focus, haptic and sound feedback.
 */
package com.obnelia.launcher.ui.home.debug

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.designsystem.style.LauncherSelectionRow
import com.obnelia.launcher.ui.home.ViewModeOption
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation

/** View mode picker popup: a header row with a settings button and one radio row per mode. */
@Composable
internal fun <T : Any> ViewModeSelectorOverlay(
    selectedMode: T?,
    options: List<ViewModeOption<T>>,
    onModeSelected: (T) -> Unit,
    onOpenModeSettings: (T) -> Unit,
    onDismiss: () -> Unit,
    anchorOffset: IntOffset = IntOffset.Zero,
    gap: Dp = 0.dp,
    headerLabel: String? = null,
    onHeaderAction: ((T) -> Unit)? = null,
    onPreviewMode: ((T?) -> Unit)? = null,
) {
    // Mode of the row the content reports as focused; null means no row has focus yet, so the
    // displayed mode falls back to selectedMode.
    val focusedRadioModeState = remember { mutableStateOf<T?>(null) }
    val displayedMode = focusedRadioModeState.value ?: selectedMode
    // indexOfFirst gives -1 when displayedMode is null or not among the options, so coerceAtLeast
    // turns that into row 0. For example, three options with an unmatched mode give -1, which
    // becomes 0, and focus opens on the first row.
    val selectedRowPosition =
        options.indexOfFirst { it.mode == displayedMode }.coerceAtLeast(0)
    val view = LocalView.current
    // The header button is enabled only when both a label and an action are supplied; either one
    // alone leaves it disabled.
    val headerEnabled = headerLabel != null && onHeaderAction != null

    // Keyed on the option count, so a fresh array of requesters is built only when the number of
    // rows changes. A list of the same size keeps the old requesters by position.
    val rowFocusers = remember(options.size) { Array(options.size) { FocusRequester() } }
    val headerFocuser = remember { FocusRequester() }
    val selectedRowFocuser = remember { FocusRequester() }

    // Runs on each change of the focused mode, including a change back to null. The preview
    // receives null in that case, which clears it, while the haptic tick fires only for a real
    // mode.
    LaunchedEffect(focusedRadioModeState.value) {
        onPreviewMode?.invoke(focusedRadioModeState.value)
        if (focusedRadioModeState.value != null) {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        }
    }

    val density = LocalDensity.current
    val anchorGap = dimensionResource(R.dimen.view_mode_popup_anchor_gap)
    // Screen height in pixels, taken from the configuration's dp height and truncated by toInt.
    val screenHeightPx =
        with(density) { LocalConfiguration.current.screenHeightDp.dp.toPx() }.toInt()
    // Space kept free below the popup when it is clamped to the bottom of the screen.
    val screenMarginPx = with(density) { 12.dp.toPx() }.toInt()
    // Stays 0 until onSizeChanged reports the first measured height, so the first placement treats
    // the popup as having no height.
    var popupHeightPx by remember { mutableStateOf(0) }

    // The selection is committed only when a row has been focused, then the preview is cleared,
    // then the caller's dismiss runs. Closing without ever moving focus leaves selectedMode
    // unchanged.
    val commitAndDismiss = {
        focusedRadioModeState.value?.let(onModeSelected)
        onPreviewMode?.invoke(null)
        onDismiss()
    }

    // Focus starts on the row of selectedRowPosition, which is the displayed mode or row 0 when
    // that mode is missing.
    GamepadOverlayShell(
        onDismiss = commitAndDismiss,
        initialFocusRequester = rowFocusers[selectedRowPosition],
        animation = OverlayAnimation.ScaleFromOrigin(TransformOrigin(0f, 1f)),
        alignment = Alignment.TopStart,
        modifier =
            Modifier
                .onSizeChanged { popupHeightPx = it.height }
                .offset {
                    // Places the popup above the anchor, kept inside the screen height.
                    val targetX = anchorOffset.x.coerceAtLeast(0)
                    // Bottom edge sits one anchor gap above the anchor. For example, anchor y 900,
                    // height 300 and gap 8 px give 592, which lies inside 0..688 on a 1000 px
                    // screen with a 12 px margin and is kept. Anchor y 200 gives -108, which is
                    // clamped to 0.
                    val preferredTopY =
                        anchorOffset.y - popupHeightPx - with(density) { anchorGap.toPx() }.toInt()
                    // The coerceAtLeast(0) keeps maxY from dropping below the lower bound when the
                    // popup is taller than the screen minus the margin. That keeps coerceIn's
                    // range valid, so the popup is pinned at the top.
                    val maxY =
                        (screenHeightPx - popupHeightPx - screenMarginPx).coerceAtLeast(0)
                    IntOffset(targetX, preferredTopY.coerceIn(0, maxY))
                }
                .width(dimensionResource(R.dimen.view_mode_popup_width)),
        cornerRadius = dimensionResource(R.dimen.view_mode_popup_corner_radius),
        tonalElevation = dimensionResource(R.dimen.view_mode_popup_tonal_elevation),
    ) {
        // The content receives the shell's requestDismiss, which ends in commitAndDismiss, and the
        // raw onDismiss, which skips the commit and the preview reset done there.
        ViewModeSelectorOverlayContent(
            options = options,
            rowFocusers = rowFocusers,
            selectedRowPosition = selectedRowPosition,
            onOpenModeSettings = onOpenModeSettings,
            onHeaderAction = onHeaderAction,
            headerLabel = headerLabel,
            headerEnabled = headerEnabled,
            headerFocuser = headerFocuser,
            selectedRowFocuser = selectedRowFocuser,
            displayedMode = displayedMode,
            focusedRadioModeState = focusedRadioModeState,
            selectedMode = selectedMode,
            onModeSelected = onModeSelected,
            onPreviewMode = onPreviewMode,
            onDismiss = onDismiss,
            requestDismiss = it,
        )
    }
}

/**
 * Title row of the popup with a settings button at its end. The button takes focus and clicks only
 * when enabled, and it gives a tick and a sound on focus and selection.
 */
@Composable
internal fun ViewModeSelectorHeader(
    enabled: Boolean,
    headerFocuser: FocusRequester,
    selectedRowFocuser: FocusRequester?,
    soundManager: SoundManager,
    onHeaderAction: () -> Unit,
) {
    val headerHorizontalPadding =
        dimensionResource(R.dimen.view_mode_popup_header_padding_horizontal)
    val headerVerticalPadding =
        dimensionResource(R.dimen.view_mode_popup_header_padding_vertical)
    val headerSettingsButtonSize =
        dimensionResource(R.dimen.view_mode_popup_settings_button_size)
    val headerSettingsIconSize =
        dimensionResource(R.dimen.view_mode_popup_settings_icon_size)
    val headerCornerRadius =
        dimensionResource(R.dimen.view_mode_popup_item_corner_radius)
    val view = LocalView.current
    val headerContentColor = LocalContentColor.current
    // Only the icon is dimmed to show the disabled state; the title keeps the full content color.
    val headerIconTint = if (enabled) {
        headerContentColor.copy(alpha = 0.85f)
    } else {
        headerContentColor.copy(alpha = 0.35f)
    }
    val headerShape = RoundedCornerShape(headerCornerRadius)
    // One interaction source is shared by clickable and focusable, so press and focus interactions
    // for the button go to the same stream.
    val headerInteractionSource = remember { MutableInteractionSource() }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = headerHorizontalPadding,
                vertical = headerVerticalPadding,
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        // The weight lets the title take all remaining width, which pushes the settings button to
        // the row's end.
        Text(
            text = stringResource(R.string.view_mode_title),
            style = MaterialTheme.typography.titleSmall,
            color = headerContentColor,
            modifier = Modifier.weight(1f),
        )
        // Because focusable gets the enabled flag, a disabled button cannot take focus, so
        // headerFocuser requests have no effect on it.
        Box(
            modifier = Modifier
                .size(headerSettingsButtonSize)
                .focusRequester(headerFocuser)
                .onFocusChanged { focusState ->
                    if (focusState.hasFocus) {
                        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                    }
                }
                .focusProperties {
                    // Every direction leads back to the row focuser.
                    selectedRowFocuser?.let {
                        // When selectedRowFocuser is null, none of these assignments happen and
                        // default directional focus search applies.
                        left = it
                        right = it
                        up = it
                        down = it
                    }
                }
                .semantics(mergeDescendants = false) { role = Role.Button }
                .settingsInteractiveFocus(
                    soundManager = soundManager,
                    shape = headerShape,
                    focusStyle = SettingsControlFocusStyle.Attached,
                )
                .clickable(
                    interactionSource = headerInteractionSource,
                    indication = null,
                    enabled = enabled,
                ) {
                    // The sound plays before the action, so it is heard even if the action closes
                    // the popup.
                    soundManager.playSelectionSound()
                    onHeaderAction()
                }
                .focusable(enabled = enabled, interactionSource = headerInteractionSource),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = Icons.Filled.Settings,
                contentDescription = stringResource(R.string.view_mode_settings),
                modifier = Modifier.size(headerSettingsIconSize),
                tint = headerIconTint,
            )
        }
    }
}

/**
 * One radio-style mode row with an icon and a label. Its focus style and semantics follow the
 * selected flag, and rightward focus can be sent to a given requester.
 */
@Composable
internal fun ViewModeSelectorItem(
    label: String,
    icon: ImageVector,
    selected: Boolean,
    onClick: () -> Unit,
    canMoveRight: Boolean,
    soundManager: SoundManager,
    itemFocuser: FocusRequester,
    rightFocuser: FocusRequester,
) {
    val itemOuterHorizontalPadding =
        dimensionResource(R.dimen.view_mode_popup_item_outer_padding_horizontal)
    val itemOuterVerticalPadding =
        dimensionResource(R.dimen.view_mode_popup_item_outer_padding_vertical)
    val itemCornerRadius =
        dimensionResource(R.dimen.view_mode_popup_item_corner_radius)
    val itemInnerHorizontalPadding =
        dimensionResource(R.dimen.view_mode_popup_item_inner_padding_horizontal)
    val itemInnerVerticalPadding =
        dimensionResource(R.dimen.view_mode_popup_item_inner_padding_vertical)
    val itemIconSize =
        dimensionResource(R.dimen.view_mode_popup_item_icon_size)
    val itemIconSpacing =
        dimensionResource(R.dimen.view_mode_popup_item_spacing)
    val shape = RoundedCornerShape(itemCornerRadius)
    val interactionSource = remember { MutableInteractionSource() }
    val view = LocalView.current

    // The outer padding comes first in the chain, so the focus target, semantics and focus styling
    // all apply to the area inside that padding.
    val footerModifier =
        Modifier
            .fillMaxWidth()
            .padding(
                horizontal = itemOuterHorizontalPadding,
                vertical = itemOuterVerticalPadding,
            )
            .focusRequester(itemFocuser)
            .onFocusChanged { focusState ->
                if (focusState.hasFocus) {
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                }
            }
            .semantics(mergeDescendants = true) {
                role = Role.RadioButton
                this.selected = selected
            }
            .focusProperties {
                // Right moves to rightFocuser only when allowed; otherwise, and for up and down,
                // default focus search decides.
                if (canMoveRight) {
                    right = rightFocuser
                }
                // Focus cannot leave the row to the left.
                left = FocusRequester.Cancel
            }
            .settingsInteractiveFocus(
                soundManager = soundManager,
                shape = shape,
                focusStyle = if (selected) SettingsControlFocusStyle.Detached else SettingsControlFocusStyle.Attached,
            )

    // Click and focus handling are added after the shared chain, so the selection row receives
    // footerModifier followed by clickable and then focusable. The selected row uses the detached
    // focus style and all other rows use the attached style.
    LauncherSelectionRow(
        selected = selected,
        modifier =
            footerModifier
        .clickable(
            interactionSource = interactionSource,
            indication = null,
        ) {
            // The sound plays before onClick, so feedback happens even when the click closes the
            // popup.
            soundManager.playSelectionSound()
            onClick()
        }
        .focusable(interactionSource = interactionSource),
        shape = shape,
        cornerRadius = itemCornerRadius,
    ) {
        // SpaceBetween has only one child here, so the icon and label group stays at the start
        // edge.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = itemInnerHorizontalPadding,
                    vertical = itemInnerVerticalPadding,
                ),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    modifier = Modifier.size(itemIconSize),
                )
                Spacer(Modifier.width(itemIconSpacing))
                Text(text = label, style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}
