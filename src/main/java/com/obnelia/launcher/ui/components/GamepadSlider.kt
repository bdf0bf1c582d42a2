/*
 * Wraps a Material 3 slider so a gamepad or remote can move it in fixed increments with left and
 * right keys, and draws its own round thumb that reacts to focus. GamepadSlider works out a step
 * length, either from the number of steps or as a fraction of the range. A preview key handler on
 * the surrounding box steps the value and reports it through onValueChange before the inner slider
 * sees the key. Focus state flows from that box to GamepadSliderThumb, which animates its size,
 * shadow and three colors toward targets picked by the private color functions. A haptic tick
 * fires when the value moves into another step.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.obnelia.launcher.ui.components

import android.view.HapticFeedbackConstants
import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.integerResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import kotlin.ranges.ClosedFloatingPointRange

/**
 * Draws a slider that moves by one step per left or right key press and ticks on step changes;
 * steps, when positive, overrides stepSize, which is read as a fraction of valueRange.
 */
@Composable
fun GamepadSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    steps: Int = 0,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    stepSize: Float = 0.05f,
    interactiveFocus: Boolean = true,
    compact: Boolean = false,
    showTicks: Boolean = true,
) {
    val soundManager = LocalSoundManager.current
    val view = LocalView.current
    // Read as milliseconds; every thumb animation uses this length so size, shadow and colors
    // change together.
    val focusDuration = integerResource(R.integer.settings_focus_animation_duration_ms)
    val sliderColors = rememberSliderColors(showTicks)
    val trackGap = dimensionResource(R.dimen.gamepad_slider_track_gap)
    val trackInsideCornerSize = dimensionResource(R.dimen.gamepad_slider_track_inside_corner)
    // Set from the box's focus callback and passed down to the thumb, which is the only place that
    // reads it.
    var isFocused by remember { mutableStateOf(false) }
    // With steps = 4 over 0..1 each step is 0.2, the gap between the slider's own stops; with
    // steps = 0, the default 0.05 over 0..100 gives 5.
    val resolvedStepSize = if (steps > 0) {
        (valueRange.endInclusive - valueRange.start) / (steps + 1)
    } else {
        (valueRange.endInclusive - valueRange.start) * stepSize
    }
    // Truncates toward zero, so with steps of 0.2 a value of 0.43 gives 2.15 and then step 2; an
    // empty range gives a zero step length and step 0.
    val currentStep = remember(value, resolvedStepSize) {
        if (resolvedStepSize > 0f) ((value - valueRange.start) / resolvedStepSize).toInt() else 0
    }
    // Starts at the step of the first composition, so showing the slider does not tick; later it
    // only follows currentStep.
    var lastStep by remember { mutableStateOf(currentStep) }

    // Tick once whenever the value crosses into another step.
    if (currentStep != lastStep) {
        lastStep = currentStep
        view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .then(
                if (interactiveFocus) {
                    // The shared settings focus modifier is added only when interactiveFocus is
                    // true; otherwise the empty Modifier leaves the chain unchanged.
                    Modifier.settingsInteractiveFocus(soundManager)
                } else {
                    Modifier
                },
            )
            .onFocusChanged { isFocused = it.hasFocus }
            .onPreviewKeyEvent { event ->
                if (!enabled) return@onPreviewKeyEvent false

                // The native key code is checked so that both the D-pad arrows and the system
                // navigation left and right keys count.
                val keyCode = event.nativeKeyEvent.keyCode
                val isHorizontalInput =
                    keyCode == NativeKeyEvent.KEYCODE_DPAD_LEFT ||
                        keyCode == NativeKeyEvent.KEYCODE_SYSTEM_NAVIGATION_LEFT ||
                        keyCode == NativeKeyEvent.KEYCODE_DPAD_RIGHT ||
                        keyCode == NativeKeyEvent.KEYCODE_SYSTEM_NAVIGATION_RIGHT

                // Key-up and repeat events of horizontal keys return true, which consumes them so
                // the inner slider never gets them; every other key returns false and keeps up,
                // down and select navigation working.
                if (event.type != KeyEventType.KeyDown || !isHorizontalInput) {
                    return@onPreviewKeyEvent isHorizontalInput
                }

                // The result is clamped to the range: at 0.98 with a 0.05 step, pressing right
                // gives 1.03, which becomes 1.0.
                val nextValue = if (keyCode == NativeKeyEvent.KEYCODE_DPAD_RIGHT ||
                    keyCode == NativeKeyEvent.KEYCODE_SYSTEM_NAVIGATION_RIGHT
                ) {
                    (value + resolvedStepSize).coerceIn(valueRange)
                } else {
                    (value - resolvedStepSize).coerceIn(valueRange)
                }

                // At either end the clamped value equals the current one, so there is no callback
                // and no tick, but the key is still consumed and focus does not leave sideways.
                if (nextValue != value) {
                    onValueChange(nextValue)
                    view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
                }
                true
            }
            .focusable(enabled = enabled),
    ) {
        // Touch and drag input still reaches onValueChange directly through the slider; only key
        // input goes through the handler above.
        Slider(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            valueRange = valueRange,
            steps = steps,
            colors = sliderColors,
            thumb = {
                GamepadSliderThumb(
                    enabled = enabled,
                    isFocused = isFocused,
                    focusDuration = focusDuration,
                    compact = compact,
                )
            },
            track = { sliderState ->
                SliderDefaults.Track(
                    sliderState = sliderState,
                    enabled = enabled,
                    colors = sliderColors,
                    thumbTrackGapSize = trackGap,
                    trackInsideCornerSize = trackInsideCornerSize,
                )
            },
        )
    }
}

/**
 * Without [showTicks] the tick colors are transparent in every state, so the steps marks are not
 * drawn on the track; with it they contrast with the track they sit on.
 */
@Composable
private fun rememberSliderColors(showTicks: Boolean) = SliderDefaults.colors(
    activeTrackColor = MaterialTheme.colorScheme.primary.copy(alpha = SliderActiveTrackAlpha),
    activeTickColor = if (showTicks) MaterialTheme.colorScheme.onPrimary else Color.Transparent,
    inactiveTrackColor = MaterialTheme.colorScheme.primary.copy(alpha = SliderInactiveTrackAlpha),
    inactiveTickColor = if (showTicks) MaterialTheme.colorScheme.primary else Color.Transparent,
    disabledActiveTrackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = SliderDisabledTrackAlpha),
    disabledActiveTickColor = Color.Transparent,
    disabledInactiveTrackColor = MaterialTheme.colorScheme.onSurface.copy(alpha = SliderDisabledTrackAlpha),
    disabledInactiveTickColor = Color.Transparent,
)

/**
 * Draws the focus-aware thumb: an outer circle with shadow, fill and border, and a fixed-size core
 * circle in its center. The outer size and shadow grow only when the slider is both enabled and
 * focused. Every change is animated over focusDuration, and compact picks the smaller size
 * resources.
 */
@Composable
private fun GamepadSliderThumb(
    enabled: Boolean,
    isFocused: Boolean,
    focusDuration: Int,
    compact: Boolean = false,
) {
    val restingSize = dimensionResource(
        if (compact) R.dimen.gamepad_slider_thumb_size_compact
        else R.dimen.gamepad_slider_thumb_size,
    )
    val focusedSize = dimensionResource(
        if (compact) R.dimen.gamepad_slider_thumb_focus_size_compact
        else R.dimen.gamepad_slider_thumb_focus_size,
    )
    val coreSize = dimensionResource(
        if (compact) R.dimen.gamepad_slider_thumb_core_size_compact
        else R.dimen.gamepad_slider_thumb_core_size,
    )
    val borderWidth = dimensionResource(R.dimen.gamepad_slider_thumb_border_width)
    val shadowElevation = dimensionResource(R.dimen.gamepad_slider_thumb_shadow_elevation)
    val focusShadowElevation = dimensionResource(R.dimen.gamepad_slider_thumb_focus_shadow_elevation)
    val colors = MaterialTheme.colorScheme
    // Focus is ignored while disabled, so a focused disabled slider keeps the resting size.
    val targetSize = if (enabled && isFocused) focusedSize else restingSize
    val animatedSize by animateDpAsState(
        targetValue = targetSize,
        animationSpec = tween(focusDuration),
        label = "gamepadSliderThumbSize",
    )
    val animatedElevation by animateDpAsState(
        targetValue = if (enabled && isFocused) focusShadowElevation else shadowElevation,
        animationSpec = tween(focusDuration),
        label = "gamepadSliderThumbShadow",
    )
    val shellColor by animateColorAsState(
        targetValue = sliderThumbShellColor(colors, enabled, isFocused),
        animationSpec = tween(focusDuration),
        label = "gamepadSliderThumbShell",
    )
    val borderColor by animateColorAsState(
        targetValue = sliderThumbBorderColor(colors, enabled, isFocused),
        animationSpec = tween(focusDuration),
        label = "gamepadSliderThumbBorder",
    )
    val coreColor by animateColorAsState(
        targetValue = sliderThumbCoreColor(colors, enabled, isFocused),
        animationSpec = tween(focusDuration),
        label = "gamepadSliderThumbCore",
    )

    // The shadow has clip off, so the background and border are what keep the shell round.
    Box(
        modifier = Modifier
            .size(animatedSize)
            .shadow(
                elevation = animatedElevation,
                shape = CircleShape,
                clip = false,
            )
            .background(
                color = shellColor,
                shape = CircleShape,
            )
            .border(
                width = borderWidth,
                color = borderColor,
                shape = CircleShape,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The core keeps a fixed size while the shell animates; only its color changes.
        Box(
            modifier = Modifier
                .size(coreSize)
                .background(
                    color = coreColor,
                    shape = CircleShape,
                ),
        )
    }
}

/**
 * Shell fill for the thumb. The when branches are checked in order, so being disabled wins over
 * having focus.
 */
private fun sliderThumbShellColor(
    colors: ColorScheme,
    enabled: Boolean,
    isFocused: Boolean,
): Color = when {
    !enabled -> colors.surfaceVariant.copy(alpha = SliderDisabledShellAlpha)
    isFocused -> colors.primaryContainer.copy(alpha = SliderFocusedShellAlpha)
    else -> colors.surface
}

/**
 * Border color, with the same precedence: disabled first, then focused, then idle.
 */
private fun sliderThumbBorderColor(
    colors: ColorScheme,
    enabled: Boolean,
    isFocused: Boolean,
): Color = when {
    !enabled -> colors.outline.copy(alpha = SliderDisabledBorderAlpha)
    isFocused -> colors.primary.copy(alpha = SliderFocusedBorderAlpha)
    else -> colors.outline.copy(alpha = SliderIdleBorderAlpha)
}

/**
 * Core color; a focused, enabled thumb gets full-strength primary, the strongest state.
 */
private fun sliderThumbCoreColor(
    colors: ColorScheme,
    enabled: Boolean,
    isFocused: Boolean,
): Color = when {
    !enabled -> colors.outline.copy(alpha = SliderDisabledCoreAlpha)
    isFocused -> colors.primary
    else -> colors.primary.copy(alpha = SliderIdleCoreAlpha)
}

/**
 * Alpha fractions from 0 to 1 used with Color.copy for the track, shell, border and core colors
 * above.
 */
private const val SliderActiveTrackAlpha = 0.82f
private const val SliderInactiveTrackAlpha = 0.30f
private const val SliderDisabledTrackAlpha = 0.18f
private const val SliderDisabledShellAlpha = 0.70f
private const val SliderDisabledBorderAlpha = 0.20f
private const val SliderDisabledCoreAlpha = 0.48f
private const val SliderFocusedShellAlpha = 0.98f
private const val SliderFocusedBorderAlpha = 0.46f
private const val SliderIdleBorderAlpha = 0.22f
private const val SliderIdleCoreAlpha = 0.88f
