/*
 * Holds composable function values that draw the classic style's surfaces: chrome chips and
 * buttons, hint insets, overlay scrims, list-card outlines and settings panels. Each value turns
 * its styling inputs (role enums, selected and enabled flags, shapes and sizes) into colors,
 * padding and modifiers before calling the supplied content. Others hand their arguments straight
 * to a composable defined elsewhere. None keeps state or shares anything beyond the LauncherColors
 * palette, so they can be called in any order. Several wrap content in a CompositionLocalProvider
 * so children read LocalContentColor instead of taking a color parameter.
 */
package com.obnelia.launcher.ui.designsystem.style.classic

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.designsystem.style.ChromeSurfaceRole
import com.obnelia.launcher.ui.designsystem.style.HintSurfaceMode
import com.obnelia.launcher.ui.designsystem.style.OverlaySurfaceVariant
import com.obnelia.launcher.ui.designsystem.style.SettingsSurfaceRole

// Stateless composable lambdas backing the classic launcher components.
object `ComposableSingletons$ClassicLauncherComponentsKt` {
    /**
     * Draws a clickable chrome surface. Clipping comes before background and clickable, so both
     * the fill and the press feedback stay inside the shape. The border uses the same shape and is
     * drawn after the fill. Padding comes last, so the clickable area includes the padding.
     */
    internal val lambda_1: @Composable (
        role: ChromeSurfaceRole,
        modifier: Modifier,
        onClick: () -> Unit,
        shape: Shape,
        emphasized: Boolean,
        elevated: Boolean,
        border: BorderStroke?,
        selected: Boolean,
        content: @Composable () -> Unit
    ) -> Unit = { role, modifier, onClick, shape, emphasized, elevated, border, selected, content ->
        val background = when (role) {
            // Only status chips change background with selected. Every role other than the two
            // chip roles, EMPHASIZED_ACTION included, falls back to the action-button fill.
            ChromeSurfaceRole.STATUS_CHIP -> LauncherColors.StatusSurface(selected)
            ChromeSurfaceRole.AUXILIARY_CHIP -> LauncherColors.AuxiliarySurface
            else -> LauncherColors.ActionButtonSurface
        }
        val contentColor = when {
            // The checks run in order, so role beats selected and selected beats emphasized. A
            // selected STATUS_CHIP uses StatusSurfaceContent(true), not Selected. A selected,
            // emphasized action uses Selected.
            role == ChromeSurfaceRole.STATUS_CHIP -> LauncherColors.StatusSurfaceContent(selected)
            selected -> LauncherColors.Selected
            emphasized -> LauncherColors.ActionButtonSelectedContent
            else -> Color.White
        }
        Row(
            modifier = modifier
                .clip(shape)
                .background(background)
                .then(if (border != null) Modifier.border(border, shape) else Modifier)
                .clickable(onClick = onClick)
                .padding(
                    when (role) {
                        // Horizontal padding is 14.dp for every role and only the vertical value
                        // varies. Status chips get the shortest inset (7.dp), and auxiliary and
                        // default roles the tallest (10.dp).
                        ChromeSurfaceRole.STATUS_CHIP -> PaddingValues(horizontal = 14.dp, vertical = 7.dp)
                        ChromeSurfaceRole.AUXILIARY_CHIP -> PaddingValues(horizontal = 14.dp, vertical = 10.dp)
                        ChromeSurfaceRole.EMPHASIZED_ACTION -> PaddingValues(horizontal = 14.dp, vertical = 8.dp)
                        else -> PaddingValues(horizontal = 14.dp, vertical = 10.dp)
                    }
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Text and icons inside content pick up contentColor through LocalContentColor without
            // being passed it.
            CompositionLocalProvider(LocalContentColor provides contentColor) {
                content()
            }
        }
    }

    /**
     * Builds a role-based inset and hands it to content as a Modifier, so the caller chooses which
     * element gets it. Status chips get 24.dp by 18.dp, auxiliary chips 16.dp by 12.dp, and every
     * other role 14.dp by 8.dp.
     */
    internal val lambda_2: @Composable (
        role: ChromeSurfaceRole,
        showHints: Boolean,
        content: @Composable (Modifier) -> Unit
    ) -> Unit = { role, showHints, content ->
        val modifier = Modifier
            .padding(
                horizontal = when (role) {
                    ChromeSurfaceRole.STATUS_CHIP -> 24.dp
                    ChromeSurfaceRole.AUXILIARY_CHIP -> 16.dp
                    else -> 14.dp
                },
                vertical = when (role) {
                    ChromeSurfaceRole.STATUS_CHIP -> 18.dp
                    ChromeSurfaceRole.AUXILIARY_CHIP -> 12.dp
                    else -> 8.dp
                }
            )

        if (showHints) {
            // When showHints is false nothing is composed, so the hint area takes no space instead
            // of showing blank padding.
            content(modifier)
        }
    }

    /**
     * Fills the full width at the given height with a shadowed, clipped scrim. Because copy
     * replaces alpha rather than scaling it, a scrimAlpha of 0.6f gives OverlayScrim at 60%
     * opacity whatever its own alpha is.
     */
    internal val lambda_3: @Composable (
        shape: CornerBasedShape,
        modifier: Modifier,
        height: Dp,
        scrimAlpha: Float,
        shadowElevation: Dp,
        variant: OverlaySurfaceVariant,
        content: @Composable BoxScope.() -> Unit
    ) -> Unit = { shape, modifier, height, scrimAlpha, shadowElevation, variant, content ->
        Box(
                modifier = modifier
                    .height(height)
                    .fillMaxWidth()
                    .shadow(shadowElevation, shape)
                    .clip(shape)
                    .background(LauncherColors.OverlayScrim.copy(alpha = scrimAlpha)),
                contentAlignment = Alignment.Center,
            ) {
                // The CARD variant centers a panel sized to 90% of the width and 82% of the
                // height, with the same shape and shadow elevation and 18.dp padding.
                if (variant == OverlaySurfaceVariant.CARD) {
                    LauncherPanel(
                        modifier =
                            Modifier
                                .fillMaxWidth(0.9f)
                                .fillMaxHeight(0.82f),
                        shape = shape,
                        backgroundColor = LauncherColors.OverlayPanel,
                        borderColor = LauncherColors.OverlayBorder,
                        shadowElevation = shadowElevation,
                        contentPadding = PaddingValues(18.dp),
                    ) {
                        content()
                    }
                } else {
                    // Any other variant places content straight on the scrim, centered by the Box.
                    content()
                }
            }
    }

    /**
     * Passes every argument unchanged to QueryControllerButtonHint, naming each one, so only the
     * parameter order differs.
     */
    internal val lambda_4: @Composable (
        kind: ControllerPrompt,
        shape: RoundedCornerShape,
        showLabel: Boolean,
        modifier: Modifier,
        selected: Boolean,
        role: HintSurfaceMode,
        minWidth: Boolean
    ) -> Unit = { kind, shape, showLabel, modifier, selected, role, minWidth ->
        QueryControllerButtonHint(
            kind = kind,
            modifier = modifier,
            shape = shape,
            showLabel = showLabel,
            role = role,
            selected = selected,
            minWidth = minWidth,
        )
    }

    /**
     * Outlines a full-width card, widening the stroke from 1.dp to 1.5.dp and switching to an 86%
     * Selected tint when selected.
     */
    internal val lambda_5: @Composable (
        shape: CornerBasedShape,
        modifier: Modifier,
        selected: Boolean,
        content: @Composable BoxScope.() -> Unit
    ) -> Unit = { shape, modifier, selected, content ->
        Box(
                modifier =
                    modifier
                        .fillMaxWidth()
                        .border(
                            width = if (selected) 1.5.dp else 1.dp,
                            color = if (selected) LauncherColors.Selected.copy(alpha = 0.86f) else LauncherColors.ListCardBorder,
                            shape = shape,
                        ),
            ) {
                // The inner padding matches the stroke width, so content starts inside the border
                // and not under it. Both are 1.5.dp when selected and 1.dp otherwise.
                Box(
                    modifier = Modifier.padding(if (selected) 1.5.dp else 1.dp),
                    content = content,
                )
            }
    }

    /**
     * Forwards its arguments positionally to ClassicToggleChipImpl in the same order they arrive.
     */
    internal val lambda_6: @Composable (
        checked: Boolean,
        enabled: Boolean,
        modifier: Modifier,
        shape: Shape,
        content: @Composable () -> Unit
    ) -> Unit = { checked, enabled, modifier, shape, content ->
        ClassicToggleChipImpl(checked, enabled, modifier, shape, content)
    }

    /**
     * Forwards its arguments positionally to ClassicSelectionRowImpl in the same order they
     * arrive.
     */
    internal val lambda_7: @Composable (
        selected: Boolean,
        modifier: Modifier,
        shape: Shape,
        focusRingWidth: Dp,
        content: @Composable () -> Unit
    ) -> Unit = { selected, modifier, shape, focusRingWidth, content ->
        ClassicSelectionRowImpl(selected, modifier, shape, focusRingWidth, content)
    }

    /**
     * Forwards its arguments positionally to ClassicActionButtonImpl in the same order they
     * arrive.
     */
    internal val lambda_8: @Composable (
        emphasized: Boolean,
        onClick: () -> Unit,
        modifier: Modifier,
        shape: Shape,
        contentPadding: PaddingValues,
        minHeight: Dp,
        content: @Composable RowScope.() -> Unit
    ) -> Unit = { emphasized, onClick, modifier, shape, contentPadding, minHeight, content ->
        ClassicActionButtonImpl(emphasized, onClick, modifier, shape, contentPadding, minHeight, content)
    }

    /**
     * Draws a settings panel with a fixed 12.dp content padding and caller-supplied container and
     * content colors. role, selected and enabled only change the border color.
     */
    internal val lambda_9: @Composable (
        role: SettingsSurfaceRole,
        selected: Boolean,
        enabled: Boolean,
        modifier: Modifier,
        shape: Shape,
        containerColor: Color,
        contentColor: Color,
        content: @Composable BoxScope.() -> Unit
    ) -> Unit = { role, selected, enabled, modifier, shape, containerColor, contentColor, content ->
        val elevation = when (role) {
            // Every branch, the else branch included, yields 0.dp, so these panels are given no
            // shadow elevation.
            SettingsSurfaceRole.APP_BAR -> 0.dp
            SettingsSurfaceRole.CATEGORY_CARD -> 0.dp
            SettingsSurfaceRole.EDITOR_HEADER -> 0.dp
            SettingsSurfaceRole.STATUS_WARNING -> 0.dp
            SettingsSurfaceRole.HEALTH_INFO -> 0.dp
            else -> 0.dp
        }
        LauncherPanel(
            modifier = modifier,
            shape = shape,
            backgroundColor = containerColor,
            borderColor = when (role) {
                // The app bar border is a 48% Selected tint that ignores both selected and
                // enabled.
                SettingsSurfaceRole.APP_BAR -> LauncherColors.Selected.copy(alpha = 0.48f)
                // These three roles, and ABOUT_INFO below, always get the plain list-card border
                // whatever selected or enabled are.
                SettingsSurfaceRole.CATEGORY_CARD,
                SettingsSurfaceRole.EDITOR_HEADER,
                SettingsSurfaceRole.DISABLED_ROW -> LauncherColors.ListCardBorder

                SettingsSurfaceRole.ABOUT_INFO -> LauncherColors.ListCardBorder
                // Disabled wins over selected. A HEALTH_INFO surface with enabled false and
                // selected true gets the 60% Error border. The else branch applies the same rule
                // to the remaining roles.
                SettingsSurfaceRole.HEALTH_INFO -> when {
                    !enabled -> LauncherColors.Error.copy(alpha = 0.6f)
                    selected -> LauncherColors.Selected
                    else -> LauncherColors.ListCardBorder
                }

                else -> when {
                    !enabled -> LauncherColors.Error.copy(alpha = 0.6f)
                    selected -> LauncherColors.Selected
                    else -> LauncherColors.ListCardBorder
                }
            },
            shadowElevation = elevation,
            contentPadding = PaddingValues(12.dp),
        ) {
            // Content reads contentColor from LocalContentColor rather than from the panel.
            CompositionLocalProvider(LocalContentColor provides contentColor) {
                content()
            }
        }
    }

    /**
     * Calls content with no wrapping, layout or styling of its own.
     */
    internal val lambda_10: @Composable (
        content: @Composable () -> Unit
    ) -> Unit = { content ->
        content()
    }
}
