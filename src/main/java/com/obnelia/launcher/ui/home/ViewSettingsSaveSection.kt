/*
 * Draws the scope controls for view settings: a caption saying whether the settings are custom for
 * one platform or global, and a section that offers either a reset or a platform-only save. Every
 * decision comes from the caller's platformName, isCustom and showSaveButton values, and both
 * button clicks go straight back to the caller. The two animated rows in the save section can
 * never be visible together, because one needs isCustom and the other needs !isCustom.
 */
package com.obnelia.launcher.ui.home

import android.view.HapticFeedbackConstants
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsPlatformScopeActionButton

/**
 * Shows nothing when platformName is null. Otherwise isCustom picks both the text and the color:
 * for example, platform "X" with isCustom true gives the custom-scope string built with "X" in the
 * primary color, and isCustom false gives the global string in onSurfaceVariant.
 */
@Composable
fun ViewSettingsScopeIndicator(
    platformName: String?,
    isCustom: Boolean,
) {
    if (platformName != null) {
        Text(
            text = if (isCustom) {
                stringResource(R.string.view_settings_scope_custom, platformName)
            } else {
                stringResource(R.string.view_settings_scope_global)
            },
            style = MaterialTheme.typography.bodySmall,
            color = if (isCustom) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
        )
    }
}

@Composable
fun ViewSettingsSaveSection(
    platformName: String?,
    isCustom: Boolean,
    showSaveButton: Boolean,
    onSaveForPlatformOnly: () -> Unit,
    onResetOverride: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The sound manager from the composition local is handed to both buttons as their
    // soundManager.
    val haptic = LocalSoundManager.current
    // The host view is needed only to run the haptic tick in the effect below.
    val view = LocalView.current

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // The custom-settings row with its reset button depends only on isCustom. It grows down
        // from the top over 200 ms when shown and shrinks back toward the top over 150 ms when
        // hidden.
        AnimatedVisibility(
            visible = isCustom,
            enter = expandVertically(
                animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing),
                expandFrom = Alignment.Top,
            ) + fadeIn(animationSpec = tween(durationMillis = 200)),
            exit = shrinkVertically(
                animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing),
                shrinkTowards = Alignment.Top,
            ) + fadeOut(animationSpec = tween(durationMillis = 150)),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(R.string.view_settings_custom_settings_info),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.view_settings_reset_to_default),
                    onClick = onResetOverride,
                    soundManager = haptic,
                    style = MaterialTheme.typography.labelSmall,
                    minHeight = 32.dp,
                )
            }
        }

        // All three conditions must hold for the button to show. For example, showSaveButton true,
        // platformName "X" and isCustom false gives true, but the same values with isCustom true
        // give false, and the reset row shows instead.
        val showPlatformButton = showSaveButton && platformName != null && !isCustom

        // Short haptic tick whenever the platform save button appears
        LaunchedEffect(showPlatformButton) {
            // Because the effect is keyed on the flag, it restarts only when the flag changes. The
            // tick therefore plays on a change from false to true, or on the first composition if
            // the flag is already true, and never when the button hides.
            if (showPlatformButton) {
                view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
            }
        }

        AnimatedVisibility(
            visible = showPlatformButton,
            enter = expandVertically(
                animationSpec = tween(durationMillis = 200, easing = FastOutSlowInEasing),
                expandFrom = Alignment.Top,
            ) + fadeIn(animationSpec = tween(durationMillis = 200)),
            exit = shrinkVertically(
                animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing),
                shrinkTowards = Alignment.Top,
            ) + fadeOut(animationSpec = tween(durationMillis = 150)),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // AnimatedVisibility keeps this content composed during its exit animation, so
                // platformName may already be null here. In that case the empty-string fallback
                // fills the format argument.
                SettingsPlatformScopeActionButton(
                    text = stringResource(R.string.view_mode_save_for_platform_only, platformName ?: ""),
                    onClick = onSaveForPlatformOnly,
                    soundManager = haptic,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    minHeight = 32.dp,
                )
            }
        }
    }
}
