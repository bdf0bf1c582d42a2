/*
 * Shows the notification-access part of the dual-screen settings. While the listener service
 * reports itself disabled, a quick-action card sends the user to the system notification-listener
 * settings. Once it is enabled, a short ready message replaces the card. The choice follows a flag
 * held on MediaNotificationListenerService, so the UI switches on its own when that flag changes.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.services.MediaNotificationListenerService

@Composable
internal fun DualScreenNowPlayingNotificationAccessCard() {
    val context = LocalContext.current
    // collectAsState with no initial value needs a StateFlow, so the first frame reads its current
    // value and each later change recomposes this function.
    val isServiceEnabled by MediaNotificationListenerService.isServiceEnabled.collectAsState()

    if (!isServiceEnabled) {
        // The action lambda is remembered with the context as key, so the card keeps the same
        // instance across recompositions until the context changes.
        MirrorQuickActionCard(
            title = stringResource(R.string.now_playing_settings_notification_access_title),
            status = stringResource(R.string.now_playing_settings_notification_access_status),
            actionLabel = stringResource(R.string.now_playing_settings_open_notification_settings),
            onAction = remember(context) {
                {
                    // The intent has no extras, so it opens the system's general listener-access
                    // screen, not a page for this app alone.
                    context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS))
                }
            },
        )
    } else {
        // In the enabled case only text is shown, with no action to turn access back off.
        Text(
            text = stringResource(R.string.now_playing_settings_notification_access_ready),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}
