/*
 * Shows a modal color picker in which a hue/saturation wheel, a hex text field and a brightness
 * slider all edit one shared set of states held by ColorPickerDialog: the current color, its hex
 * text, an error flag, and separate hue, saturation and brightness values. Each input writes the
 * current color and the fields derived from it, and an effect re-derives HSV whenever the current
 * color changes, so the wheel marker, slider, hex text and preview stay in step. The wheel maps a
 * touch point to a hue from its angle and a saturation from its distance to the center, always at
 * full brightness. Select passes the current color to the caller, and Cancel goes through the
 * overlay shell's dismiss request.
 */
@file:OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)

package com.obnelia.launcher.ui.dialogs

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.InputMode
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalInputModeManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.components.GamepadSlider
import com.obnelia.launcher.ui.components.cancelControllerPrompt
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

/**
 * A modal dialog that allows the user to select a color using a color wheel, hex input field, and brightness slider.
 *
 * @param initialColor The color to display when the dialog first opens.
 * @param onDismiss Callback invoked when the dialog is dismissed without selecting a color.
 * @param onColorSelected Callback invoked with the current color when the select button is pressed.
 */
@Composable
fun ColorPickerDialog(
    initialColor: Color,
    onDismiss: () -> Unit,
    onColorSelected: (Color) -> Unit
) {
    // The current color is what the preview circle shows and what Select hands back; all three
    // inputs write to it.
    val currentColor = remember { mutableStateOf(initialColor) }
    val hexString = remember { mutableStateOf(colorToHex(initialColor)) }
    // True only while the hex field holds text that cannot be accepted; any wheel or slider change
    // clears it.
    val hexInputError = remember { mutableStateOf(false) }

    // Computed only on the first composition, so the initial hue, saturation and brightness come
    // from initialColor and later changes to that parameter are ignored.
    val initialHsv = remember {
        val hsv = FloatArray(3)
        AndroidColor.colorToHSV(initialColor.toArgb(), hsv)
        hsv
    }
    // Hue, saturation and brightness are kept apart from the color so the slider can rebuild the
    // color from a hue and saturation that a pure black would otherwise lose.
    val hue = remember { mutableStateOf(initialHsv[0]) }
    val saturation = remember { mutableStateOf(initialHsv[1]) }
    val brightness = remember { mutableStateOf(initialHsv[2]) }

    // Runs whenever the current color changes, mostly after a valid hex entry. At zero brightness
    // colorToHSV yields hue and saturation of 0, so those are kept as they were: dragging the
    // slider to 0 and back up restores the same hue instead of producing gray.
    LaunchedEffect(currentColor.value) {
        val hsv = FloatArray(3)
        AndroidColor.colorToHSV(currentColor.value.toArgb(), hsv)
        if (hsv[2] > 0f) {
            hue.value = hsv[0]
            saturation.value = hsv[1]
        }
        brightness.value = hsv[2]
    }

    val soundManager = LocalSoundManager.current
    val initialFocusRequester = remember { FocusRequester() }
    val cancelPrompt = cancelControllerPrompt()

    val inputModeManager = LocalInputModeManager.current
    val softwareKeyboardController = LocalSoftwareKeyboardController.current

    // On open, requests keyboard input mode and hides the soft keyboard, even though the hex field
    // receives initial focus.
    LaunchedEffect(Unit) {
        inputModeManager.requestInputMode(InputMode.Keyboard)
        softwareKeyboardController?.hide()
    }

    GamepadOverlayShell(
        onDismiss = onDismiss,
        initialFocusRequester = initialFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier = Modifier.fillMaxWidth(COLOR_PICKER_WIDTH_FRACTION),
        cornerRadius = dimensionResource(id = R.dimen.app_drawer_dialog_corner_radius),
        tonalElevation = dimensionResource(id = R.dimen.app_drawer_dialog_tonal_elevation)
    ) { requestDismiss ->
        Column(
            modifier = Modifier
                .padding(32.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            Text(
                text = stringResource(R.string.color_picker_title),
                style = MaterialTheme.typography.headlineMedium
            )

            // Two equal-width columns: the wheel on the left, the hex field and brightness
            // controls on the right.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(32.dp),
                verticalAlignment = Alignment.Top
            ) {
                Column(
                    modifier = Modifier.weight(1f),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Wheel colors always have full brightness, so a tap or drag on the wheel also
                    // resets the brightness slider to 100%.
                    ColorWheel(
                        modifier = Modifier.size(COLOR_WHEEL_SIZE),
                        currentColor = currentColor.value,
                        brightness = brightness.value,
                        onColorChanged = { newColor ->
                            currentColor.value = newColor
                            hexString.value = colorToHex(newColor)
                            hexInputError.value = false
                            val hsv = FloatArray(3)
                            AndroidColor.colorToHSV(newColor.toArgb(), hsv)
                            hue.value = hsv[0]
                            saturation.value = hsv[1]
                            brightness.value = hsv[2]
                        }
                    )
                }

                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(16.dp)
                ) {
                    // The displayed text is uppercased, while the raw text is what gets parsed;
                    // this field is the target of the dialog's initial focus.
                    GamepadOutlinedTextField(
                        value = hexString.value,
                        onValueChange = { newHex ->
                            hexString.value = newHex.uppercase()
                            updateColorFromHex(currentColor, hexInputError, newHex)
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(initialFocusRequester),
                        label = { Text(stringResource(R.string.color_picker_hex_label)) },
                        isError = hexInputError.value,
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        supportingText = if (hexInputError.value) {
                            { Text(stringResource(R.string.color_picker_hex_error)) }
                        } else {
                            null
                        }
                    )

                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = stringResource(R.string.color_picker_brightness_label),
                            style = MaterialTheme.typography.titleMedium
                        )
                        Spacer(Modifier.height(4.dp))
                        // Moves in 0.05 steps and rebuilds the color from the stored hue and
                        // saturation plus the new brightness.
                        GamepadSlider(
                            value = brightness.value,
                            onValueChange = { newBrightness ->
                                brightness.value = newBrightness
                                updateColorFromHSV(hue, saturation, brightness, currentColor, hexString, hexInputError)
                            },
                            modifier = Modifier.fillMaxWidth(),
                            valueRange = 0f..1f,
                            stepSize = BRIGHTNESS_STEP
                        )
                        Spacer(Modifier.height(4.dp))
                        // Shows brightness as a percentage; toInt truncates toward zero rather
                        // than rounding.
                        Text(
                            text = stringResource(R.string.color_picker_brightness_value, (brightness.value * 100).toInt()),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(COLOR_PREVIEW_SIZE)
                        .clip(CircleShape)
                        .background(currentColor.value)
                        .border(
                            width = 5.dp,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f),
                            shape = CircleShape
                        )
                )

                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel calls the shell's requestDismiss instead of onDismiss directly.
                    SettingsOutlinedActionButton(
                        text = stringResource(R.string.dialog_cancel),
                        onClick = requestDismiss,
                        prompt = cancelPrompt,
                        soundManager = soundManager
                    )
                    // Select only reports the color; closing the dialog is left to the caller.
                    SettingsFilledActionButton(
                        text = stringResource(R.string.dialog_select),
                        onClick = { onColorSelected(currentColor.value) },
                        soundManager = soundManager
                    )
                }
            }
        }
    }
}

/**
 * Draws a square hue/saturation disc and reports a full-brightness color for each tap or drag
 * point, clamped onto the disc. Offset.Zero serves as the "no marker yet" value; since the
 * top-left corner lies outside the circle and touches are clamped to it, a user pick never
 * produces that offset.
 */
@Composable
fun ColorWheel(
    modifier: Modifier = Modifier,
    currentColor: Color,
    brightness: Float,
    onColorChanged: (Color) -> Unit,
) {
    val selectedOffset = remember { mutableStateOf(Offset.Zero) }
    BoxWithConstraints(modifier = modifier) {
        // The radius in pixels is half the available width, so the disc assumes a square box such
        // as the size modifier the dialog supplies.
        val radius = with(LocalDensity.current) { (maxWidth / 2).toPx() }

        // Places the marker from the current color only while no point has been chosen; once the
        // user taps or drags, later hex or slider changes leave the marker where it is.
        LaunchedEffect(currentColor) {
            // Place the marker from the current color until the user has picked a point
            if (selectedOffset.value == Offset.Zero) {
                val hsv = FloatArray(3)
                AndroidColor.colorToHSV(currentColor.toArgb(), hsv)
                // The hue becomes the angle and the saturation the fraction of the radius. Y is
                // subtracted because screen y grows downward. Example: hue 90, saturation 1,
                // radius 100 gives (100, 0), the top center.
                val angleRad = Math.toRadians(hsv[0].toDouble())
                val dist = hsv[1] * radius
                val x = radius + (dist * cos(angleRad)).toFloat()
                val y = radius - (dist * sin(angleRad)).toFloat()
                selectedOffset.value = Offset(x, y)
            }
        }

        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) {
                    // A tap outside the disc is pulled onto its edge before the color is computed.
                    detectTapGestures { tapOffset ->
                        val constrainedTapOffset = constrainOffsetToCircle(radius, tapOffset)
                        selectedOffset.value = constrainedTapOffset
                        onColorChanged(calculateColorFromOffset(radius, constrainedTapOffset))
                    }
                }
                .pointerInput(Unit) {
                    // Consuming each drag change keeps other handlers from also acting on it; each
                    // move reports a new color.
                    detectDragGestures { change, _ ->
                        change.consume()
                        val constrainedTouchOffset = constrainOffsetToCircle(radius, change.position)
                        selectedOffset.value = constrainedTouchOffset
                        onColorChanged(calculateColorFromOffset(radius, constrainedTouchOffset))
                    }
                }
        ) {
            // Hues are listed in descending order because the sweep runs clockwise on screen,
            // while calculateColorFromOffset measures angles counter-clockwise. Red sits at 0°,
            // yellow straight above the center, and the gradient closes on red again.
            drawCircle(
                brush = Brush.sweepGradient(
                    listOf(Color.Red, Color.Magenta, Color.Blue, Color.Cyan, Color.Green, Color.Yellow, Color.Red)
                )
            )
            // A white-to-transparent overlay fades toward white at the center, matching saturation
            // equal to distance over radius.
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color.White, Color.Transparent)
                )
            )

            // The marker is a ring that is black on light colors and white on dark ones, filled
            // with the full-brightness color under it.
            if (selectedOffset.value != Offset.Zero) {
                val color = calculateColorFromOffset(radius, selectedOffset.value)
                drawCircle(
                    color = if (color.luminance() > 0.5f) Color.Black else Color.White,
                    radius = 8.dp.toPx(),
                    center = selectedOffset.value,
                    style = Stroke(width = 2.dp.toPx())
                )
                drawCircle(
                    color = color,
                    radius = 6.dp.toPx(),
                    center = selectedOffset.value
                )
            }
        }
    }
}

/**
 * Keeps only the RGB bits and formats them as six uppercase hex digits, dropping alpha. Example:
 * opaque red 0xFFFF0000 becomes "#FF0000".
 */
fun colorToHex(color: Color): String {
    return "#%06X".format(0xFFFFFF and color.toArgb())
}

/**
 * Writes the color built from the three HSV states, refreshes the hex text and clears the error.
 * Color.hsv expects hue in 0..360 and the other two values in 0..1, which the slider range and the
 * wheel math keep.
 */
internal fun updateColorFromHSV(
    hue: MutableState<Float>,
    saturation: MutableState<Float>,
    brightness: MutableState<Float>,
    currentColor: MutableState<Color>,
    hexString: MutableState<String>,
    hexInputError: MutableState<Boolean>
) {
    val newColor = Color.hsv(hue.value, saturation.value, brightness.value)
    currentColor.value = newColor
    hexString.value = colorToHex(newColor)
    hexInputError.value = false
}

/**
 * Only exactly "#" plus six characters is parsed; a successful parse gives an opaque color and
 * does not touch the hex text, which the caller has already set.
 */
private fun updateColorFromHex(
    currentColor: MutableState<Color>,
    hexInputError: MutableState<Boolean>,
    hex: String
) {
    try {
        // Shorter input is treated as still being typed and is not flagged; input of seven or more
        // characters that fails the check is flagged. Example: "#12" shows no error, while
        // "1234567" and "#1234567" do.
        if (hex.length == 7 && hex.startsWith("#")) {
            currentColor.value = Color(AndroidColor.parseColor(hex))
            hexInputError.value = false
        } else {
            hexInputError.value = hex.length >= 7
        }
    } catch (e: Exception) {
        // parseColor throws on non-hex digits such as "#GGGGGG", which marks the field as an
        // error.
        hexInputError.value = true
    }
}

/**
 * Inverts the wheel's mapping. Negating dy makes angles grow counter-clockwise on screen, and
 * adding 360 before the modulo maps atan2's -180..180 range onto 0..360. Example: radius 100 at
 * (100, 0) gives dx 0 and dy -100, so hue 90 and saturation 1. Brightness is always 1.
 */
private fun calculateColorFromOffset(radius: Float, offset: Offset): Color {
    val dx = offset.x - radius
    val dy = offset.y - radius
    val angleDeg =
        Math.toDegrees(atan2(-dy.toDouble(), dx.toDouble()))
    val saturation = (hypot(dx.toDouble(), dy.toDouble()) / radius).coerceIn(0.0, 1.0)
    return Color.hsv(((angleDeg + 360) % 360).toFloat(), saturation.toFloat(), 1f)
}

/**
 * Points inside or on the circle are returned unchanged; others are moved onto the edge in the
 * same direction from the center. Example: radius 100 and (300, 100) give (200, 100).
 */
private fun constrainOffsetToCircle(radius: Float, offset: Offset): Offset {
    val center = Offset(radius, radius)
    val fromCenter = offset - center
    if (fromCenter.getDistance() <= radius) return offset
    val angle = atan2(fromCenter.y, fromCenter.x)
    return Offset(
        x = center.x + radius * cos(angle),
        y = center.y + radius * sin(angle)
    )
}

private val COLOR_WHEEL_SIZE = 225.dp
private val COLOR_PREVIEW_SIZE = 60.dp
/**
 * Steps of 0.05 give 21 slider stops from 0 to 1.
 */
private val BRIGHTNESS_STEP = 0.05f
/**
 * Fraction of the available width that the overlay shell takes up.
 */
private const val COLOR_PICKER_WIDTH_FRACTION = 0.90f
