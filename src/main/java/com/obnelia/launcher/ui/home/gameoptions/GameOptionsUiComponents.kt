/*
 * Compose pieces for the game options screen: an overflow-menu icon button, a confirm dialog, and
 * small badges and a chip for game tiles. The menu button holds a local showDropdown flag that is
 * the one source of truth for both menu paths. When a GamepadDropdownHostState is given, the
 * button sends a GamepadDropdownConfig to that host and watches the host's visibility. Otherwise
 * it falls back to a plain Material DropdownMenu. When the menu closes, focus goes back to the
 * trigger. The confirm dialog sends its button and its X shortcut through one latched action, so
 * confirmation runs once before the overlay is dismissed.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.view.HapticFeedbackConstants
import android.view.KeyEvent
import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.components.controllerPromptFor
import com.obnelia.launcher.ui.home.GamepadDropdownAlignment
import com.obnelia.launcher.ui.home.GamepadDropdownConfig
import com.obnelia.launcher.ui.home.GamepadDropdownHostState
import com.obnelia.launcher.ui.home.GamepadDropdownOption
import com.obnelia.launcher.ui.home.settings.SettingsButtonShortcutAction
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.settingsButtonShortcutActions
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation

/**
 * Invisible clickable box at touch-target size that sits behind an IconButton to widen its hit
 * area. It cannot take focus and has no semantics, so the IconButton stays the only focus stop and
 * the only accessibility node.
 */
@Composable
internal fun IconButtonTouchTarget(
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // A disabled button emits nothing here, so there is no enlarged hit area at all rather than a
    // disabled one.
    if (!enabled) return
    val view = LocalView.current
    Box(
        modifier = Modifier
            .requiredSize(dimensionResource(R.dimen.game_options_icon_button_touch_target))
            .focusProperties { canFocus = false }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
            ) {
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                onClick()
            }
            .clearAndSetSemantics {},
    )
}

/**
 * Overflow-menu button that shows a progress spinner while busy. A tap opens either the
 * host-driven gamepad dropdown or a local DropdownMenu, depending on whether dropdownHostState is
 * null.
 */
@Composable
internal fun GameOptionsIconDropdownButton(
    @StringRes contentDescriptionRes: Int,
    menuItems: List<GameOptionsMenuItem>,
    enabled: Boolean,
    busy: Boolean,
    dropdownHostState: GamepadDropdownHostState? = null,
    dropdownVerticalOffset: Dp = 0.dp,
    dropdownAlignment: GamepadDropdownAlignment = GamepadDropdownAlignment.End,
    onDropdownVisibilityChanged: (Boolean) -> Unit = {},
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester? = null,
    onClick: () -> Unit = {},
    iconSize: Dp = dimensionResource(R.dimen.game_options_icon_size_lg),
) {
    val interactionSoundManager = LocalSoundManager.current
    val view = LocalView.current
    var showDropdown by remember { mutableStateOf(false) }
    // Written on every layout pass by onGloballyPositioned and read lazily through
    // anchorBoundsProvider, so the host positions the menu from the latest bounds, not from those
    // captured when the config was built.
    var anchorBounds by remember { mutableStateOf<Rect?>(null) }
    // Falls back to a remembered requester so the same instance survives recomposition and can be
    // handed to the host as the trigger.
    val resolvedFocusRequester = focusRequester ?: remember { FocusRequester() }
    val dropdownWidth = dimensionResource(R.dimen.view_mode_popup_width)
    val buttonSize = dimensionResource(R.dimen.game_options_icon_button_size)
    val progressIndicatorSize = dimensionResource(R.dimen.game_options_progress_size_md)
    val progressStrokeWidth = dimensionResource(R.dimen.game_options_border_width)
    val dropdownCompactLeadingContentWidthBonus = dimensionResource(R.dimen.gamepad_dropdown_compact_leading_content_width_bonus)
    val dropdownCompactMediumWidthBonus = dimensionResource(R.dimen.gamepad_dropdown_compact_medium_width_bonus)
    val dropdownCompactLongWidthBonus = dimensionResource(R.dimen.gamepad_dropdown_compact_long_width_bonus)
    val resolvedContentDescription = stringResource(contentDescriptionRes)
    // Busy disables the button just as enabled=false does, and also swaps the icon for a spinner.
    val buttonEnabled = enabled && !busy

    // Keyed on the flag, so it runs on every open or close and once on entry with false. That
    // entry run reports the menu as closed and passes the button's requester to safeRequestFocus.
    LaunchedEffect(showDropdown) {
        onDropdownVisibilityChanged(showDropdown)
        if (!showDropdown) {
            safeRequestFocus(resolvedFocusRequester)
        }
    }

    // If the button leaves composition while its menu is open, the parent still gets a final
    // false.
    DisposableEffect(Unit) {
        onDispose {
            onDropdownVisibilityChanged(false)
        }
    }

    // The host can hide the dropdown on its own. Clearing the local flag keeps the two in step, so
    // the next tap flips showDropdown to true and opens the menu again.
    if (dropdownHostState != null) {
        LaunchedEffect(dropdownHostState.isVisible) {
            if (!dropdownHostState.isVisible && showDropdown) {
                showDropdown = false
            }
        }
    }

    Box(
        modifier = Modifier.size(buttonSize),
        contentAlignment = Alignment.Center,
    ) {
        // Declared before the IconButton, so it is placed beneath it. A tap that lands only on
        // this wider area just opens the menu: no selection sound, no context-click haptic and no
        // caller onClick.
        IconButtonTouchTarget(enabled = buttonEnabled) {
            showDropdown = true
        }
        // With a 0.dp minimum, the IconButton stays exactly buttonSize instead of being padded out
        // to Material's minimum. The extra reach comes from the touch target above.
        CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
            IconButton(
                onClick = {
                    view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK)
                    if (buttonEnabled) {
                        interactionSoundManager?.playSelectionSound()
                    }
                    onClick()
                    showDropdown = true
                },
                modifier = modifier
                    .size(buttonSize)
                    .focusRequester(resolvedFocusRequester)
                    .onGloballyPositioned { coordinates ->
                        anchorBounds = coordinates.boundsInWindow()
                    },
                enabled = buttonEnabled,
            ) {
                if (busy) {
                    CircularProgressIndicator(
                        strokeWidth = progressStrokeWidth,
                        modifier = Modifier.size(progressIndicatorSize),
                    )
                } else {
                    Icon(
                        imageVector = Icons.Default.MoreVert,
                        contentDescription = resolvedContentDescription,
                        modifier = Modifier.size(iconSize),
                    )
                }
            }
        }
        // Host path. Menu items are rebuilt into GamepadDropdownOption values on each
        // recomposition while the menu is open.
        if (showDropdown && dropdownHostState != null) {
            val resolvedMenuItems = menuItems.map { item ->
                val leadingIcon = item.icon
                GamepadDropdownOption(
                    key = item.labelRes.toString(),
                    label = stringResource(item.labelRes),
                    isSelected = false,
                    hasLeadingContent = leadingIcon != null,
                    leadingContent = leadingIcon?.let { icon ->
                        {
                            Icon(
                                imageVector = icon,
                                contentDescription = null,
                                modifier = Modifier.size(iconSize),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    },
                    onSelected = item.onClick,
                )
            }
            // Resends the config whenever the mapped options no longer compare equal, so the host
            // shows the current labels and actions.
            LaunchedEffect(showDropdown, resolvedMenuItems) {
                dropdownHostState.show(
                    GamepadDropdownConfig(
                        options = resolvedMenuItems,
                        width = dropdownWidth,
                        verticalOffset = dropdownVerticalOffset,
                        triggerFocusRequester = resolvedFocusRequester,
                        anchorBoundsProvider = { anchorBounds },
                        alignment = dropdownAlignment,
                        leadingContentWidthBonusOverride = dropdownCompactLeadingContentWidthBonus,
                        mediumWidthBonusOverride = dropdownCompactMediumWidthBonus,
                        longWidthBonusOverride = dropdownCompactLongWidthBonus,
                        onDismissed = { showDropdown = false },
                    ),
                )
            }
        } else {
            // Fallback path. It also runs while closed (expanded = false) and whenever the host
            // path's condition fails.
            DropdownMenu(
                expanded = showDropdown,
                onDismissRequest = { showDropdown = false },
            ) {
                menuItems.forEach { item ->
                    val leadingIcon = item.icon
                    DropdownMenuItem(
                        text = { Text(stringResource(item.labelRes)) },
                        leadingIcon = leadingIcon?.let { icon ->
                            { Icon(imageVector = icon, contentDescription = null) }
                        },
                        onClick = {
                            showDropdown = false
                            item.onClick()
                        },
                    )
                }
            }
        }
    }
}

/**
 * Centered gamepad overlay with Cancel and a confirm button. Focus starts on Cancel, and
 * confirmColor defaults to the theme's error color.
 */
@Composable
internal fun GameOptionsConfirmDialog(
    title: String,
    message: String,
    confirmText: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    confirmColor: Color? = MaterialTheme.colorScheme.error,
) {
    val buttonSoundManager = LocalSoundManager.current
    val cancelFocusRequester = remember { FocusRequester() }
    val confirmFocusRequester = remember { FocusRequester() }
    val dialogWidth = dimensionResource(R.dimen.game_options_confirm_dialog_width)
    val dialogCornerRadius = dimensionResource(R.dimen.settings_popup_shell_corner_radius)
    val dialogHorizontalPadding = dimensionResource(R.dimen.game_options_confirm_dialog_padding_horizontal)
    val dialogVerticalPadding = dimensionResource(R.dimen.game_options_confirm_dialog_padding_vertical)
    val dialogTitleSpacing = dimensionResource(R.dimen.game_options_confirm_dialog_title_spacing)
    val dialogButtonsSpacing = dimensionResource(R.dimen.game_options_confirm_dialog_buttons_spacing)
    val dialogButtonSpacing = dimensionResource(R.dimen.game_options_confirm_dialog_button_gap)
    val cancelPrompt = cancelControllerPrompt()
    val confirmPrompt = controllerPromptFor(KeyEvent.KEYCODE_BUTTON_X)
    // A remembered latch. It resets only when the dialog leaves composition, so a second press
    // inside one dialog does nothing.
    var confirmSubmitted by remember { mutableStateOf(false) }
    Box(modifier = Modifier.fillMaxSize()) {
        GamepadOverlayShell(
            onDismiss = onDismiss,
            defaultFocusRequester = cancelFocusRequester,
            animation = OverlayAnimation.CenterScale(),
            cornerRadius = dialogCornerRadius,
            modifier = Modifier.width(dialogWidth),
        ) { requestDismiss ->
            val confirmAction: () -> Unit = {
                if (!confirmSubmitted) {
                    confirmSubmitted = true
                    onConfirm()
                    requestDismiss()
                }
            }
            // Once confirmSubmitted is true, the shortcut is disabled as well as the button.
            val confirmShortcutAction = SettingsButtonShortcutAction(
                keyCodes = setOf(KeyEvent.KEYCODE_BUTTON_X),
                hintPrompt = confirmPrompt,
                enabled = !confirmSubmitted,
                onAction = confirmAction,
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .settingsButtonShortcutActions(listOf(confirmShortcutAction))
                    .padding(
                        horizontal = dialogHorizontalPadding,
                        vertical = dialogVerticalPadding,
                    ),
            ) {
                Text(title, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.size(dialogTitleSpacing))
                Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                Spacer(Modifier.size(dialogButtonsSpacing))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(dialogButtonSpacing, Alignment.End),
                ) {
                    // Cancel closes through the shell's requestDismiss, the same route confirm
                    // takes, rather than calling onDismiss directly.
                    SettingsOutlinedActionButton(
                        text = stringResource(R.string.dialog_cancel),
                        onClick = requestDismiss,
                        soundManager = buttonSoundManager,
                        modifier = Modifier.focusProperties {
                            up = FocusRequester.Cancel
                            down = FocusRequester.Cancel
                            left = FocusRequester.Cancel
                            right = confirmFocusRequester
                        },
                        requester = cancelFocusRequester,
                        prompt = cancelPrompt,
                    )
                    SettingsFilledActionButton(
                        text = confirmText,
                        onClick = confirmAction,
                        soundManager = buttonSoundManager,
                        modifier = Modifier.focusProperties {
                            // Mirrors Cancel: only Left moves focus, and it returns to Cancel.
                            up = FocusRequester.Cancel
                            down = FocusRequester.Cancel
                            left = cancelFocusRequester
                            right = FocusRequester.Cancel
                        },
                        enabled = !confirmSubmitted,
                        color = confirmColor,
                        requester = confirmFocusRequester,
                        prompt = confirmPrompt,
                    )
                }
            }
        }
    }
}

/**
 * Round badge with a star icon. The badge color is drawn at 85% alpha so the tile beneath shows
 * through.
 */
@Composable
internal fun FavoriteBadge(
    contentDescription: String,
    modifier: Modifier = Modifier,
) {
    val badgeSize = dimensionResource(R.dimen.game_options_badge_size)
    val badgeIconSize = dimensionResource(R.dimen.game_options_badge_icon_size)
    val badgePadding = dimensionResource(R.dimen.game_options_badge_padding)
    // Both colors come from resources rather than the theme, so they stay the same whatever the
    // color scheme.
    val favoriteBadgeColor = colorResource(R.color.game_options_favorite_badge)
    val favoriteStarColor = colorResource(R.color.game_options_favorite_star)
    Box(
        modifier = modifier
            .padding(badgePadding)
            .size(badgeSize)
            .background(
                color = favoriteBadgeColor.copy(alpha = 0.85f),
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = contentDescription,
            modifier = Modifier.size(badgeIconSize),
            tint = favoriteStarColor,
        )
    }
}

/**
 * Round badge that shows a check only when selected; unselected, it is an empty translucent
 * circle.
 */
@Composable
internal fun SelectionBadge(
    selected: Boolean,
    inSelectionMode: Boolean,
    contentDescription: String,
    modifier: Modifier = Modifier,
    onToggle: (() -> Unit)? = null,
) {
    val selectBadgeSize = dimensionResource(R.dimen.game_options_badge_size)
    val selectBadgeIconSize = dimensionResource(R.dimen.game_options_badge_icon_size)
    val badgePadding = dimensionResource(R.dimen.game_options_badge_padding)
    val badgeBackground = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.8f)
    }
    // The badge accepts taps only when both conditions hold. Outside selection mode, taps pass to
    // whatever lies beneath.
    val toggleModifier = if (inSelectionMode && onToggle != null) {
        Modifier.clickable(onClick = onToggle)
    } else {
        Modifier
    }
    Box(
        modifier = modifier
            .padding(badgePadding)
            .size(selectBadgeSize)
            .background(
                color = badgeBackground,
                shape = CircleShape,
            )
            .then(toggleModifier),
        contentAlignment = Alignment.Center,
    ) {
        // When unselected, no icon is drawn, so contentDescription is announced only in the
        // selected state.
        if (selected) {
            Icon(
                imageVector = Icons.Default.Check,
                contentDescription = contentDescription,
                modifier = Modifier.size(selectBadgeIconSize),
                tint = MaterialTheme.colorScheme.onPrimary,
            )
        }
    }
}

/**
 * Small label chip on a translucent surface background.
 */
@Composable
internal fun SourceChip(label: String, muted: Boolean, modifier: Modifier = Modifier) {
    val sourceChipHorizontalPadding = dimensionResource(R.dimen.game_options_chip_padding_horizontal)
    val sourceChipVerticalPadding = dimensionResource(R.dimen.game_options_chip_padding_vertical)
    Box(
        modifier = modifier
            .background(
                color = MaterialTheme.colorScheme.surface.copy(alpha = 0.85f),
                shape = MaterialTheme.shapes.extraSmall,
            )
            .padding(horizontal = sourceChipHorizontalPadding, vertical = sourceChipVerticalPadding),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = label,
            color = if (muted) {
                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
