/*
 * Groups the launcher's reusable UI pieces into one value whose members are composable lambdas
 * rather than methods, so a whole visual style can be swapped by handing out a different instance.
 * Callers read an instance and invoke its members directly. Nothing here draws anything: all
 * appearance comes from whichever implementation built the instance, and the parameter lists below
 * are the shared contract that every style must fulfil.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

import com.obnelia.launcher.input.ControllerPrompt

/**
 * Because each member is a plain function type, callers cannot rely on default or named arguments,
 * so every parameter must be passed in order at every call, including the nullable ones such as
 * onClick, border, leadingSpacing, backgroundBlack and contentColor. Changing any signature
 * changes the property's type, so every style's implementation and every call site must be updated
 * together. EmphasizedContent receives only the content it wraps.
 */
class LauncherComponents(
    val ChromeChip: @Composable (
        role: ChromeSurfaceRole,
        modifier: Modifier,
        onClick: (() -> Unit)?,
        shape: Shape,
        isBlack: Boolean,
        selected: Boolean,
        border: BorderStroke?,
        reserveEdgeAnimation: Boolean,
        content: @Composable () -> Unit,
    ) -> Unit,
    val ChromeGlassStrip: @Composable (
        role: ChromeSurfaceRole,
        isBlack: Boolean,
        content: @Composable (Modifier) -> Unit,
    ) -> Unit,
    val OverlaySurface: @Composable (
        shape: CornerBasedShape,
        modifier: Modifier,
        borderWidth: Dp,
        borderAlpha: Float,
        baseElevation: Dp,
        variant: OverlaySurfaceVariant,
        content: @Composable BoxScope.() -> Unit,
    ) -> Unit,
    val HintPill: @Composable (
        action: ControllerPrompt,
        shape: RoundedCornerShape,
        isBlack: Boolean,
        modifier: Modifier,
        compact: Boolean,
        surfaceMode: HintSurfaceMode,
        useGlowAccent: Boolean,
    ) -> Unit,
    val OverlayBackdrop: @Composable (
        shape: CornerBasedShape,
        modifier: Modifier,
        isBlack: Boolean,
        content: (@Composable BoxScope.() -> Unit)?,
    ) -> Unit,
    val ToggleChip: @Composable (
        enabled: Boolean,
        focused: Boolean,
        modifier: Modifier,
        shape: Shape,
        content: @Composable () -> Unit,
    ) -> Unit,
    val SelectionRow: @Composable (
        selected: Boolean,
        modifier: Modifier,
        shape: Shape,
        minHeight: Dp,
        content: @Composable () -> Unit,
    ) -> Unit,
    val ActionButton: @Composable (
        isWheelchair: Boolean,
        onClick: () -> Unit,
        modifier: Modifier,
        shape: Shape,
        contentPadding: PaddingValues,
        leadingSpacing: Dp?,
        content: @Composable RowScope.() -> Unit,
    ) -> Unit,
    val SettingsSurface: @Composable (
        role: SettingsSurfaceRole,
        prefersEmphasis: Boolean,
        focused: Boolean,
        modifier: Modifier,
        shape: Shape,
        backgroundBlack: Color?,
        contentColor: Color?,
        content: @Composable BoxScope.() -> Unit,
    ) -> Unit,
    val EmphasizedContent: @Composable (@Composable () -> Unit) -> Unit,
)
