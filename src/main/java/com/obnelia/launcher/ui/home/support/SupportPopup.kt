/*
 * Shows a support prompt inside a gamepad overlay shell, with a title, a centred message and a
 * column of full-width action buttons: Ko-fi, an optional watch-ads button and skip. Each button
 * runs its own caller-supplied callback and then the shell's dismiss lambda, so the popup closes
 * after any choice. The Ko-fi button's focus requester is also passed to the shell as its default
 * focus target. Padding, spacing and corner radius come from the settings popup metrics and
 * dimension resources, and the content scrolls vertically when it overflows.
 */
package com.obnelia.launcher.ui.home.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.viewSettingsPopupMetrics
import com.obnelia.launcher.ui.home.viewSettingsPopupSpec
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.overlay.GamepadOverlayShell
import com.obnelia.launcher.ui.overlay.OverlayAnimation
import com.obnelia.launcher.ui.overlay.overlayWindowFill

/**
 * Only watchAdsAvailable changes the layout: when it is false, the middle button is not composed
 * at all. onDismiss goes straight to the shell, while the three action callbacks are called only
 * from their buttons.
 */
@Composable
fun SupportPopup(
    watchAdsAvailable: Boolean,
    onSkip: () -> Unit,
    onKofi: () -> Unit,
    onWatchAds: () -> Unit,
    onDismiss: () -> Unit,
) {
    val soundManager = LocalSoundManager.current
    val contentPadding = dimensionResource(R.dimen.settings_popup_shell_content_padding)
    val metrics = viewSettingsPopupMetrics()
    val sectionSpacing = metrics.sectionSpacing
    val rowSpacing = metrics.labelSpacing
    // The requester is remembered so the shell and the Ko-fi button share one instance across
    // recompositions. A new instance on each recomposition would no longer be attached to the
    // button that holds focus.
    val primaryFocusRequester = remember { FocusRequester() }

    GamepadOverlayShell(
        onDismiss = onDismiss,
        defaultFocusRequester = primaryFocusRequester,
        animation = OverlayAnimation.CenterScale(),
        modifier = Modifier.overlayWindowFill(viewSettingsPopupSpec()),
        cornerRadius = dimensionResource(R.dimen.settings_popup_shell_corner_radius),
    ) { dismiss ->
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(contentPadding),
            verticalArrangement = Arrangement.spacedBy(sectionSpacing),
        ) {
            Text(
                text = stringResource(R.string.support_popup_title),
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                modifier = Modifier.fillMaxWidth(),
                text = stringResource(R.string.support_popup_message),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
            )

            // The column's spacedBy already puts sectionSpacing on both sides of this spacer. With
            // a sectionSpacing of 16dp and a labelSpacing of 8dp, the message and the first button
            // end up 40dp apart.
            Spacer(modifier = Modifier.height(rowSpacing))

            // onKofi runs before dismiss, so the caller's action starts while the popup is still
            // shown. This button is the only one tied to primaryFocusRequester.
            SettingsFilledActionButton(
                text = stringResource(R.string.support_popup_kofi),
                onClick = { onKofi(); dismiss() },
                soundManager = soundManager,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                icon = Icons.Filled.Favorite,
                requester = primaryFocusRequester,
                color = MaterialTheme.colorScheme.primary,
            )
            // With no ads available, skip sits one sectionSpacing below the Ko-fi button, and the
            // focus target stays the same.
            if (watchAdsAvailable) {
                SettingsFilledActionButton(
                    text = stringResource(R.string.support_popup_watch_ads),
                    onClick = { onWatchAds(); dismiss() },
                    soundManager = soundManager,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    icon = Icons.Filled.PlayCircle,
                    color = MaterialTheme.colorScheme.secondary,
                )
            }
            // Skip calls onSkip and then dismiss, never onDismiss, so the caller can tell an
            // explicit skip apart from a dismissal made by the shell.
            SettingsFilledActionButton(
                text = stringResource(R.string.support_popup_skip),
                onClick = { onSkip(); dismiss() },
                soundManager = soundManager,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                icon = Icons.Filled.Close,
                color = MaterialTheme.colorScheme.surfaceVariant,
            )
        }
    }
}
