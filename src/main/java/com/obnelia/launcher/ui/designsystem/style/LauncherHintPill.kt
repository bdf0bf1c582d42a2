/*
 * Offers three ways to draw a controller hint pill. The string overload wraps its label as a text
 * prompt and hands it to the prompt overload. The prompt overload passes every argument to the
 * HintPill of the components currently provided through LocalLauncherComponents. The overload
 * without a shape picks the capsule shape and a size from dimension resources, then goes through
 * the same path.
 */
package com.obnelia.launcher.ui.designsystem.style

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.obnelia.launcher.R
import com.obnelia.launcher.input.ControllerPrompt

@Composable
fun LauncherHintPill(label: String, shape: RoundedCornerShape, selected: Boolean, modifier: Modifier = Modifier, focused: Boolean = false, mode: HintSurfaceMode = HintSurfaceMode.ForceDark, enabled: Boolean = false) {
    LauncherHintPill(ControllerPrompt.Text(label), shape, selected, modifier, focused, mode, enabled)
}

@Composable
fun LauncherHintPill(prompt: ControllerPrompt, shape: RoundedCornerShape, selected: Boolean, modifier: Modifier = Modifier, focused: Boolean = false, mode: HintSurfaceMode = HintSurfaceMode.ForceDark, enabled: Boolean = false) {
    // The renderer is read from the composition local, so the look depends on which components an
    // ancestor provides.
    LocalLauncherComponents.current.HintPill(prompt, shape, selected, modifier, focused, mode, enabled)
}

@Composable
fun LauncherHintPill(
    prompt: ControllerPrompt,
    selected: Boolean = false,
    modifier: Modifier = Modifier,
    focused: Boolean = false,
    mode: HintSurfaceMode = HintSurfaceMode.ForceDark,
    enabled: Boolean = false,
    compact: Boolean = false,
) {
    val pillSize = dimensionResource(
        if (compact) R.dimen.hint_pill_size_compact else R.dimen.hint_pill_size,
    )
    // A symbol or a one-character label such as "A" gets size(pillSize) on both axes, so it forms
    // a square. Longer text such as "Start" only fixes the height, so the width follows the text.
    val fitsSquare = prompt is ControllerPrompt.Symbol || prompt.fallbackLabel.length == 1
    LauncherHintPill(
        prompt = prompt,
        shape = LauncherCapsuleShape,
        selected = selected,
        modifier = modifier.then(if (fitsSquare) Modifier.size(pillSize) else Modifier.height(pillSize)),
        focused = focused,
        mode = mode,
        enabled = enabled,
    )
}
