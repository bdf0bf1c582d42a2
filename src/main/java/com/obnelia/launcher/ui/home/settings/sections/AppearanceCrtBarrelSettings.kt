/*
 * Shows a toggle for the CRT barrel effect and, while the effect is on, a strength slider. Both
 * controls work on one intensity value, and zero means off. Turning the toggle on sends
 * CRT_ENABLED_STRENGTH, and turning it off sends zero. When barrelSupported is false, the toggle
 * is disabled, shows unchecked and uses the unsupported description, and no slider appears.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.modifiers.settingsInteractiveFocus
import com.obnelia.launcher.ui.theme.isCrtBarrelSupported
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * This is the intensity sent when the toggle is switched on, so the slider starts at 25 percent.
 */
private const val CRT_ENABLED_STRENGTH = 0.25f

private const val CRT_STRENGTH_STEP = 0.05f

private const val PERCENT_SCALE = 100

@Composable
fun AppearanceCrtBarrelSettings(
    intensity: Float,
    onIntensityChanged: (Float) -> Unit,
    soundManager: SoundManager,
    barrelSupported: Boolean = isCrtBarrelSupported(),
) {
    // Any positive intensity counts as on, so 0.01 still shows the toggle checked and the slider
    // visible.
    val enabled = intensity > 0f
    SettingsToggleRow(
        label = stringResource(R.string.settings_retro_crt_barrel_title),
        checked = barrelSupported && enabled,
        onCheckedChange = { checked ->
            onIntensityChanged(if (checked) CRT_ENABLED_STRENGTH else 0f)
        },
        soundManager = soundManager,
        description = stringResource(
            if (barrelSupported) R.string.settings_retro_crt_barrel_description
            else R.string.settings_crt_barrel_unsupported,
        ),
        enabled = barrelSupported,
        contentDescription = stringResource(R.string.settings_retro_crt_barrel_title),
    )

    if (barrelSupported && enabled) {
        // Lower bound never exceeds the current value, so the slider always contains it.
        val minimum = min(CRT_STRENGTH_STEP, intensity)
        // With intensity 0.25, minimum is 0.05, so the range is 0.05..1. stepSize is 0.05 / 0.95 ≈
        // 0.0526, and the label shows 25.
        SettingsSliderField(
            value = intensity,
            onValueChange = onIntensityChanged,
            title = stringResource(R.string.settings_crt_barrel_strength),
            valueLabel = stringResource(
                R.string.settings_retro_crt_barrel_value,
                (PERCENT_SCALE * intensity).roundToInt(),
            ),
            valueRange = minimum..1f,
            stepSize = CRT_STRENGTH_STEP / (1f - minimum),
            modifier = Modifier.settingsInteractiveFocus(soundManager),
            slideContentDescription = stringResource(R.string.settings_crt_barrel_strength),
            showTicks = false,
        )
    }
}
