/*
 * Draws the tab chips of the game options row and the optional gamepad button hints placed beside
 * them. A tab button picks its container, text and border colors from two flags: whether the retro
 * UI style is on and whether the tab is active. When retro, active and a haze state are all
 * present, it lays a blurred decoration layer under the label. Touch clicks and gamepad confirm
 * both run through one haptic-wrapped callback. Focus changes are always reported upward, and a
 * tick plays only when focus newly arrives. The hint renders only when visible, rounding the
 * corners on its own side.
 */
package com.obnelia.launcher.ui.home.gameoptions

import android.view.HapticFeedbackConstants
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.components.GamepadButtonHint
import com.obnelia.launcher.ui.designsystem.adaptive.currentScreenSizeClass
import com.obnelia.launcher.ui.designsystem.style.LocalLauncherUiStyle
import com.obnelia.launcher.ui.designsystem.style.retro.retroChipRecipeFor
import com.obnelia.launcher.ui.home.background.LocalHazeState
import com.obnelia.launcher.ui.modifiers.gamepadConfirmClick
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.overlay.ChipHaze
import com.obnelia.launcher.ui.overlay.ChipRole
import dev.chrisbanes.haze.hazeEffect

/**
 * Lays out one weighted tab inside a row; every tab given weight 1f shares the row width equally,
 * and canFocus gates focus, gamepad confirm and the Surface's enabled state together.
 */
@Composable
fun RowScope.GameOptionsTabButton(
    label: String,
    isActive: Boolean,
    isFocused: Boolean,
    onFocusChanged: (Boolean) -> Unit,
    focusRequester: FocusRequester,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    canFocus: Boolean = true
) {
    val soundManager = LocalSoundManager.current
    val view = LocalView.current
    val shape = MaterialTheme.shapes.small
    val retro = LocalLauncherUiStyle.current.isRetro
    val resolvedHazeState = LocalHazeState.current
    // The recipe is null outside retro, so later uses must check retro first or null-check it.
    val retroChipRecipe = if (retro) retroChipRecipeFor(if (isActive) ChipRole.Emphasized else ChipRole.QuietChrome) else null
    val border = if (retro && !isActive) BorderStroke(1.dp, Color.White.copy(alpha = 0.12f)) else null
    // All four conditions must hold for the blur; a retro active tab with no haze state falls back
    // to the solid substrate color below.
    val activeChipUsesHazeEffect = retro && isActive && resolvedHazeState != null && retroChipRecipe != null
    // Branch order matters: inactive retro tabs get the dimmed substrate, a hazed active tab is
    // transparent so the blur shows through, and any other retro tab gets the substrate; non-retro
    // tabs use Material container colors.
    val containerColor = when {
        retro && !isActive -> ChipHaze.RetroSubstrateColor.copy(alpha = ChipHaze.RetroSubstrateAlpha)
        activeChipUsesHazeEffect -> Color.Transparent
        retro -> ChipHaze.RetroSubstrateColor.copy(alpha = ChipHaze.RetroSubstrateAlpha)
        isActive -> MaterialTheme.colorScheme.primaryContainer
        else -> MaterialTheme.colorScheme.surfaceContainerHighest
    }
    val contentColor = when {
        // The non-null assertion holds because retro guarantees a recipe from the line that builds
        // it.
        retro && isActive -> retroChipRecipe!!.accentContentColor
        // Inactive retro text is drawn at 35% alpha so it reads as muted next to the active tab.
        retro -> ChipHaze.retroContentColor().copy(alpha = 0.35f)
        isActive -> MaterialTheme.colorScheme.onPrimaryContainer
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }
    val hazeTint = MaterialTheme.colorScheme.primary
    val isCompact = currentScreenSizeClass().isCompact
    val accentBorder = if (retro && isActive) retroChipRecipe?.border else null
    // The same lambda is reused until view or onClick changes, and both the Surface click and the
    // gamepad confirm share it, so each path ticks once.
    val onClickWithHaptic = remember(view, onClick) {
        {
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            onClick()
        }
    }
    // isFocused is the caller's previous focus state captured at composition. Example: focus
    // arrives while isFocused is false, so hasFocus is true and a tick plays; a repeat event after
    // the caller has set isFocused to true returns early without a tick.
    val onFocusChangedWithHaptic = remember(onFocusChanged, isFocused, view) {
        onFocus@{ focusState: FocusState ->
            onFocusChanged(focusState.hasFocus)
            if (!focusState.hasFocus || isFocused) return@onFocus
            view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
        }
    }
    // Providing zero turns off Material's minimum touch target padding, so the chip keeps its own
    // padded size.
    CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
        Surface(
            onClick = onClickWithHaptic,
            modifier = modifier
                .weight(1f)
                .focusRequester(focusRequester)
                .focusProperties { this.canFocus = canFocus }
                .gamepadConfirmClick(canFocus, onClickWithHaptic)
                .onFocusChanged(onFocusChangedWithHaptic)
                .then(if (border != null) Modifier.border(border, shape) else Modifier)
                .settingsInteractiveFocus(
                    soundManager = soundManager,
                    shape = shape,
                    focusStyle = if (isActive) {
                        // An active tab draws its focus ring detached with a dimension-resource
                        // gap; an inactive tab's ring is attached and passes no gap.
                        com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle.Detached
                    } else {
                        com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle.Attached
                    },
                    focusRingGap = if (isActive) {
                        dimensionResource(R.dimen.game_options_quick_action_focus_ring_gap)
                    } else {
                        null
                    }
                ),
            enabled = canFocus,
            shape = shape,
            color = containerColor,
            border = accentBorder
        ) {
            Box(contentAlignment = Alignment.TopStart, propagateMinConstraints = true) {
                // The nulls are checked again because the combined Boolean does not smart-cast
                // resolvedHazeState or retroChipRecipe to non-null.
                if (activeChipUsesHazeEffect && resolvedHazeState != null && retroChipRecipe != null) {
                    Box(
                        modifier = with(ChipHaze) {
                            Modifier
                                .matchParentSize()
                                .hazeEffect(resolvedHazeState, retroChipRecipe.hazeStyle)
                                .retroActiveDecorations(
                                    color = hazeTint
                                )
                        }
                    )
                }
                // The label stays on one line and ellipsizes when the weighted width is too
                // narrow; compact screens use smaller horizontal padding and labelSmall.
                Text(
                    text = label,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            horizontal = if (isCompact) {
                                dimensionResource(R.dimen.game_options_tab_padding_horizontal_compact)
                            } else {
                                dimensionResource(R.dimen.game_options_tab_padding_horizontal)
                            },
                            vertical = dimensionResource(R.dimen.game_options_tab_padding_vertical)
                        ),
                    color = contentColor,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1,
                    style = if (isCompact) {
                        MaterialTheme.typography.labelSmall
                    } else {
                        MaterialTheme.typography.labelMedium
                    }
                )
            }
        }
    }
}

/**
 * By default the hint is hidden on compact screens, and the caller can override this through
 * visible.
 */
@Composable
fun GameOptionsTabRowHint(
    label: String,
    side: TabRowHintSide,
    visible: Boolean = !currentScreenSizeClass().isCompact
) {
    if (!visible) return
    val radius = dimensionResource(R.dimen.game_options_corner_radius_sm)
    // Only the outer corners are rounded (start for Left, end for Right), so the inner edge stays
    // square.
    val cornerShape = when (side) {
        TabRowHintSide.Left -> RoundedCornerShape(
            topStart = radius,
            bottomStart = radius
        )
        TabRowHintSide.Right -> RoundedCornerShape(
            topEnd = radius,
            bottomEnd = radius
        )
    }
    // The hint is always drawn enabled and never highlighted, whatever the tab state.
    GamepadButtonHint(
        label = label,
        shape = cornerShape,
        highlighted = false,
        enabled = true
    )
}
