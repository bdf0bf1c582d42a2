package com.obnelia.launcher.ui.dialogs

import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb

/** Applies a picked color's hue and saturation to the HSV state, then refreshes the derived color and hex field. */
internal class ColorPickerHsvUpdater(
    private val hue: MutableState<Float>,
    private val saturation: MutableState<Float>,
    private val value: MutableState<Float>,
    private val currentColor: MutableState<Color>,
    private val hexString: MutableState<String>,
    private val hexInputError: MutableState<Boolean>,
) : (Color) -> Unit {
    override fun invoke(sampled: Color) {
        val hsvBuffer = FloatArray(3)
        android.graphics.Color.colorToHSV(sampled.toArgb(), hsvBuffer)
        // Only hue and saturation come from the sampled color; the current value (brightness)
        // state is kept.
        hue.value = hsvBuffer[0]
        saturation.value = hsvBuffer[1]
        // The color and hex field are rebuilt from all three HSV states.
        updateColorFromHSV(
            hue,
            saturation,
            value,
            currentColor,
            hexString,
            hexInputError,
        )
    }
}
