/*
 * Three GamepadButtonHint overloads all forward to LauncherHintPill. Each one passes highlighted
 * on as selected, and turns the adaptive flag into a HintSurfaceMode, which is ForceDark unless
 * adaptive is true. They differ only in whether the pill shows a ControllerPrompt or a plain
 * label, and whether a shape is passed.
 */
package com.obnelia.launcher.ui.components

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.input.ControllerPrompt
import com.obnelia.launcher.ui.designsystem.style.HintSurfaceMode
import com.obnelia.launcher.ui.designsystem.style.LauncherHintPill

/**
 * Button hint pill rendered through [LauncherHintPill].
 *
 * By default the chip uses [HintSurfaceMode.ForceDark]; pass [adaptive] = true to use
 * [HintSurfaceMode.Adaptive] instead. This overload takes a [ControllerPrompt] rather than a
 * precomputed label.
 */
@Composable
fun GamepadButtonHint(
    prompt: ControllerPrompt,
    enabled: Boolean = false,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    adaptive: Boolean = false,
) {
    LauncherHintPill(
        prompt = prompt,
        enabled = enabled,
        selected = highlighted,
        modifier = modifier,
        mode = if (adaptive) HintSurfaceMode.Adaptive else HintSurfaceMode.ForceDark,
    )
}

/**
 * This label-based overload takes caller-supplied text and shape. Here enabled has no default,
 * unlike the first overload, where it defaults to false.
 */
@Composable
fun GamepadButtonHint(
    label: String,
    shape: RoundedCornerShape,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    adaptive: Boolean = false,
) {
    LauncherHintPill(
        label = label,
        shape = shape,
        enabled = enabled,
        selected = highlighted,
        modifier = modifier,
        mode = if (adaptive) HintSurfaceMode.Adaptive else HintSurfaceMode.ForceDark,
    )
}

/**
 * This prompt-based overload also takes an explicit shape, and enabled must be passed here.
 */
@Composable
fun GamepadButtonHint(
    prompt: ControllerPrompt,
    shape: RoundedCornerShape,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    highlighted: Boolean = false,
    adaptive: Boolean = false,
) {
    LauncherHintPill(
        prompt = prompt,
        shape = shape,
        enabled = enabled,
        selected = highlighted,
        modifier = modifier,
        mode = if (adaptive) HintSurfaceMode.Adaptive else HintSurfaceMode.ForceDark,
    )
}
