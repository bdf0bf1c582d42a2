/*
 * Draws a horizontally scrollable row of circular accent swatches, one per AppAccent value, and
 * rings the one equal to appAccent. Each swatch's fill comes from theme brightness, accent style
 * and the custom color. Clicking reports the accent through onAppAccentChanged. For Custom, the
 * click also sets the shared showColorPicker flag to true, and onCustomColorPicked sets it back to
 * false after a pick. Each swatch keeps its own focus flag, which drives an animated scale.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.integerResource
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.modifiers.SettingsControlFocusStyle
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveClick
import com.obnelia.launcher.ui.theme.AccentStyle
import com.obnelia.launcher.ui.theme.AppAccent
import com.obnelia.launcher.ui.theme.AppTheme

@Composable
internal fun AccentRow(
    appAccent: AppAccent,
    appTheme: AppTheme,
    effectiveAccentStyle: AccentStyle,
    customAccentColor: Color,
    soundManager: SoundManager,
    onAppAccentChanged: (AppAccent) -> Unit,
    showColorPicker: MutableState<Boolean>
) {
    Row(
        modifier =
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Swatches appear in enum declaration order, and selection is plain equality with
        // appAccent.
        AppAccent.values().forEach { accent ->
            val selected = accent == appAccent
            // The value is the same for every accent. System defers to the device's dark-mode
            // setting.
            val isDarkTheme =
                when (appTheme) {
                    AppTheme.Dark,
                    AppTheme.Oled -> true

                    AppTheme.Light -> false
                    AppTheme.System -> isSystemInDarkTheme()
                }
            // Light theme with a non-Retro style gives false, so accent.primary(false). Dark,
            // Oled, or a Retro style gives true.
            val useRetroAccent =
                isDarkTheme || effectiveAccentStyle == AccentStyle.Retro
            // Dynamic and Custom skip primary() entirely, so theme and style don't affect their
            // brand color.
            val brandColor =
                when (accent) {
                    AppAccent.Dynamic -> MaterialTheme.colorScheme.onSurface
                    AppAccent.Custom -> customAccentColor
                    else -> accent.primary(useRetroAccent)
                }
            // Each loop pass calls remember, so every swatch gets its own focus flag at a stable
            // position, since the enum's values don't change.
            var isAccentFocused by remember { mutableStateOf(false) }
            // Focused swatches grow slightly to show the current selection target
            val accentFocusScale = if (isAccentFocused) 1.18f else 1f
            // Animates between 1 and 1.18 over the duration set in the
            // settings_focus_animation_duration_ms resource.
            val focusScale by
                animateFloatAsState(
                    accentFocusScale,
                    animationSpec =
                        tween(
                            integerResource(
                                R.integer
                                    .settings_focus_animation_duration_ms
                            )
                        ),
                    label = "accentSwatchFocusScale"
                )
            // graphicsLayer scales only the drawing, so a focused swatch grows past its 48dp slot
            // without moving its neighbours.
            Surface(
                modifier =
                    Modifier.size(48.dp)
                        .graphicsLayer {
                            scaleX = focusScale
                            scaleY = focusScale
                        }
                        .onFocusChanged { isAccentFocused = it.hasFocus }
                        .settingsCircleInteractiveClick(
                            soundManager =
                                soundManager,
                            focusStyle =
                                SettingsControlFocusStyle.Detached,
                            onClick = {
                                if (accent == AppAccent.Custom) {
                                    // The picker flag is set before the accent change is reported,
                                    // so both happen in the same click.
                                    showColorPicker.value =
                                        true
                                }
                                onAppAccentChanged(accent)
                            }
                        ),
                shape = CircleShape,
                border =
                    if (selected) {
                        // Only the selected swatch gets this 2dp onSurface ring. All others have
                        // no border.
                        BorderStroke(
                            2.dp,
                            MaterialTheme.colorScheme.onSurface
                        )
                    } else null,
                color =
                    if (accent == AppAccent.Dynamic) {
                        // Dynamic gets a neutral surfaceVariant fill, but its onSurface brandColor
                        // still goes to AccentSwatchContent.
                        MaterialTheme.colorScheme.surfaceVariant
                    } else brandColor
            ) { AccentSwatchContent(accent, brandColor) }
        }
    }
}
