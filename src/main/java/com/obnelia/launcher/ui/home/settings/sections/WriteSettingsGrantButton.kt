/*
 * Provides an error-coloured grant button and the function it calls to open the system page for
 * letting this app modify system settings. The button passes SettingsFilledActionButton a
 * remembered click lambda, which calls openWriteSettingsScreen with the held context.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton

internal class WriteSettingsGrantButton(
    private val context: Context,
    private val soundManager: SoundManager
) {
    @Composable
    operator fun invoke(settingsBannerCard: RowScope) {
        val label = stringResource(R.string.quick_actions_permission_grant_button)
        // Keyed on context, so the same lambda is reused across recompositions and rebuilt only
        // when the context changes.
        val onClick = remember(context) { { openWriteSettingsScreen(context) } }
        SettingsFilledActionButton(
            text = label,
            onClick = onClick,
            soundManager = soundManager,
            color = MaterialTheme.colorScheme.error
        )
    }
}

/**
 * Opens the system page where this app may be allowed to modify system settings (needed to change
 * the brightness); falls back to the app's details page when that page is missing.
 */
internal fun openWriteSettingsScreen(context: Context) {
    // Both intents aim at this app through this package URI.
    val packageUri = android.net.Uri.fromParts("package", context.packageName, null)
    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
    val writeSettingsIntent = android.content.Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, packageUri)
        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    // runCatching turns a thrown exception, such as no activity handling the intent, into a
    // failure, so opened is false and the fallback runs.
    val opened = runCatching { context.startActivity(writeSettingsIntent) }.isSuccess
    if (!opened) {
        // A failure of the fallback is swallowed as well, leaving the user where they were.
        runCatching {
            context.startActivity(
                android.content.Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri)
                    .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
