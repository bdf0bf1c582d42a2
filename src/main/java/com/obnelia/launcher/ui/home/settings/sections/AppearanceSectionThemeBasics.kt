/*
 * Renders the appearance settings as a stack of section cards: UI style, app theme with chrome and
 * CRT options, accent color, and screen orientation. The caller owns every setting, and this code
 * reads the passed values and reports each choice back through its matching callback. The one
 * exception is whether the color picker is showing, which is held here in a state object shared
 * with the accent row. A stored accent style that the device does not offer is resolved to Classic
 * up front. That resolved style decides whether the theme picker appears and is what the accent
 * row receives.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.os.Build
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.dialogs.ColorPickerDialog
import com.obnelia.launcher.ui.home.settings.SettingsModal
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsOptionRow
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppTheme
import com.obnelia.launcher.ui.theme.ScreenOrientation

private const val ACCENT_SWATCH_FOCUS_SCALE = 1.18f

/**
 * The default accentStyleOptions is remembered from SDK_INT, so the list stays fixed for this
 * composable's lifetime unless the caller passes its own. The style card appears only when that
 * list holds more than one option.
 */
@Composable
internal fun AppearanceThemeBasicsSection(
    appTheme: AppTheme,
    adaptChromeToBackground: Boolean,
    onAdaptChromeToBackgroundChanged: (Boolean) -> Unit,
    onAppThemeChanged: (AppTheme) -> Unit,
    appAccent: AppAccent,
    onAppAccentChanged: (AppAccent) -> Unit,
    accentStyle: AccentStyle,
    onAccentStyleChanged: (AccentStyle) -> Unit,
    retroCrtBarrel: Float,
    onRetroCrtBarrelChanged: (Float) -> Unit,
    screenOrientation: ScreenOrientation,
    onScreenOrientationChanged: (ScreenOrientation) -> Unit,
    screenOrientationLocked: Boolean,
    onScreenOrientationLockedChanged: (Boolean) -> Unit,
    customAccentColor: Color,
    onCustomAccentColorChanged: (Color) -> Unit,
    soundManager: SoundManager,
    accentStyleOptions: List<AccentStyle> =
        remember { AccentStyle.supportedValues(Build.VERSION.SDK_INT) },
) {
    // Kept as a State object and not only a delegate, so AccentRow can open the picker by writing
    // to it while the dialog below reads the same value.
    val showColorPickerState = remember { mutableStateOf(false) }
    var showColorPicker by showColorPickerState
    val appThemeOptions = remember { AppTheme.entries.toList() }
    // For example, a stored style missing from accentStyleOptions becomes Classic here, and every
    // card below uses that value.
    val effectiveAccentStyle = accentStyle.takeIf { it in accentStyleOptions }
        ?: AccentStyle.Classic
    val showsStyleOptions = accentStyleOptions.size > 1
    // The theme picker is only offered while the classic style is in
    // effect, or when there is no style choice at all.
    val showAppThemeCard =
        effectiveAccentStyle == AccentStyle.Classic || !showsStyleOptions
    // Persist the fallback style when the stored one isn't supported here.
    val currentOnAccentStyleChanged = rememberUpdatedState(onAccentStyleChanged)
    // Keyed on both styles, so the effect reruns when either changes and calls back only on a
    // mismatch; once the caller stores Classic the keys match and nothing more is sent. Going
    // through the updated state means a new callback instance is used without restarting the
    // effect.
    LaunchedEffect(accentStyle, effectiveAccentStyle) {
        if (effectiveAccentStyle != accentStyle) {
            currentOnAccentStyleChanged.value(effectiveAccentStyle)
        }
    }

    if (showsStyleOptions) {
        SettingsSectionCard(
            title = stringResource(R.string.settings_appearance_ui_style),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The row marks the effective style as selected, so the fallback shows as chosen even
            // before the caller has persisted it.
            SettingsOptionRow(
                accentStyleOptions,
                effectiveAccentStyle,
                onAccentStyleChanged,
                { style -> stringResource(style.labelRes) },
                soundManager,
            )
        }
    }

    SettingsSectionCard(
        title = stringResource(R.string.settings_appearance_app_theme),
        modifier = Modifier.fillMaxWidth(),
    ) {
        if (showAppThemeCard) {
            // Theme labels come straight from the enum name, not from a string resource as the
            // other option rows do.
            SettingsOptionRow(
                appThemeOptions,
                appTheme,
                onAppThemeChanged,
                { theme -> theme.name },
                soundManager,
            )
        }
        val adaptChromeLabel = stringResource(R.string.settings_adapt_chrome_to_background)
        SettingsToggleRow(
            label = adaptChromeLabel,
            description = stringResource(R.string.settings_adapt_chrome_to_background_description),
            checked = adaptChromeToBackground,
            onCheckedChange = onAdaptChromeToBackgroundChanged,
            soundManager = soundManager,
            contentDescription = adaptChromeLabel,
        )
        AppearanceCrtBarrelSettings(
            intensity = retroCrtBarrel,
            onIntensityChanged = onRetroCrtBarrelChanged,
            soundManager = soundManager,
        )
    }

    SettingsSectionCard(
        title = stringResource(R.string.settings_appearance_accent_color),
        modifier = Modifier.fillMaxWidth(),
    ) {
        AccentRow(
            appAccent = appAccent,
            appTheme = appTheme,
            // Pass the resolved style rather than the persisted one.
            effectiveAccentStyle = effectiveAccentStyle,
            customAccentColor = customAccentColor,
            soundManager = soundManager,
            onAppAccentChanged = onAppAccentChanged,
            showColorPicker = showColorPickerState,
        )
    }

    // A lock is offered only for a fixed orientation. With Auto and a stored locked flag of true,
    // effectivelyLocked is false, the button is disabled and the outline icon shows.
    val orientationLockSupported =
        screenOrientation != ScreenOrientation.Auto
    val effectivelyLocked =
        screenOrientationLocked && orientationLockSupported
    SettingsSectionCard(
        title = stringResource(R.string.settings_screen_orientation),
        description = stringResource(R.string.settings_screen_orientation_desc),
        headerTrailing = {
            IconButton(
                onClick = { onScreenOrientationLockedChanged(!screenOrientationLocked) },
                modifier = Modifier.settingsCircleInteractiveFocus(soundManager),
                enabled = orientationLockSupported,
            ) {
                // Filled means locked and outlined means unlocked. The click toggles the stored
                // flag rather than effectivelyLocked.
                Icon(
                    imageVector = if (effectivelyLocked) Icons.Filled.Lock else Icons.Outlined.Lock,
                    contentDescription = null,
                )
            }
        },
    ) {
        // Options appear in the fixed order Landscape, Portrait, Auto, whatever the current value
        // is.
        SettingsOptionRow(
            listOf(ScreenOrientation.Landscape, ScreenOrientation.Portrait, ScreenOrientation.Auto),
            screenOrientation,
            onScreenOrientationChanged,
            screenOrientationLabel,
            soundManager,
        )
    }

    // The dialog opens at the current custom color each time. Selecting reports the color and then
    // hides the dialog, and dismissing hides it without reporting.
    if (showColorPicker) {
        SettingsModal {
            ColorPickerDialog(
                initialColor = customAccentColor,
                onColorSelected = { color ->
                    onCustomAccentColorChanged(color)
                    showColorPicker = false
                },
                onDismiss = { showColorPicker = false },
            )
        }
    }
}
