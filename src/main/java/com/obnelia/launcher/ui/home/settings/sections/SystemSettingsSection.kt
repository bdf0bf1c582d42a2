package com.obnelia.launcher.ui.home.settings.sections

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.FileProvider
import com.obnelia.launcher.BuildConfig
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.SettingsConfirmationDialog
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsLayoutDefaults
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

private const val FEEDBACK_FILE_AUTHORITY = "com.obnelia.launcher.fileprovider"

/** The System section: update check, feedback report, restart and (debug builds) sample data. */
@Composable
fun SystemSettingsSection(
    settingsUiState: SettingsUiState,
    onAutoUpdateCheckEnabledChanged: (Boolean) -> Unit,
    onCheckForUpdates: () -> Unit,
    onRestartApp: () -> Unit,
    onSeedDebugData: () -> Unit,
) {
    val context = LocalContext.current
    val soundManager = LocalSoundManager.current
    val scope = rememberCoroutineScope()
    val update = settingsUiState.updateState
    var confirmRestart by remember { mutableStateOf(false) }
    var sendingFeedback by remember { mutableStateOf(false) }
    val feedbackBody = stringResource(R.string.system_feedback_body_template)

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.SectionSpacing),
    ) {
        SettingsSectionCard(title = stringResource(R.string.system_updates_title)) {
            Text(
                text = stringResource(R.string.system_updates_current_version) + ": " + update.currentVersion,
                style = MaterialTheme.typography.bodyMedium,
            )
            val status = when {
                update.isChecking -> stringResource(R.string.system_updates_checking)
                update.error != null -> update.error
                update.updateAvailable -> stringResource(R.string.system_updates_available) +
                    update.latestVersion?.let { " ($it)" }.orEmpty()
                update.latestVersion != null -> stringResource(R.string.system_updates_up_to_date)
                else -> null
            }
            status?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodySmall,
                    color = if (update.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            SettingsToggleRow(
                label = stringResource(R.string.system_updates_auto_check_title),
                checked = settingsUiState.autoUpdateCheckEnabled,
                onCheckedChange = onAutoUpdateCheckEnabledChanged,
                soundManager = soundManager,
                description = stringResource(R.string.system_updates_auto_check_description),
            )
            SettingsFilledActionButton(
                text = stringResource(R.string.system_updates_check_button),
                onClick = onCheckForUpdates,
                soundManager = soundManager,
                enabled = !update.isChecking,
            )
            val downloadUrl = update.downloadUrl
            if (update.updateAvailable && downloadUrl != null) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.system_updates_download),
                    onClick = { openUrl(context, downloadUrl) },
                    soundManager = soundManager,
                )
            }
        }

        SettingsSectionCard(
            title = stringResource(R.string.system_feedback_title),
            description = stringResource(R.string.system_feedback_description),
        ) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.system_feedback_send_button),
                onClick = {
                    sendingFeedback = true
                    scope.launch {
                        try {
                            shareFeedbackBundle(context, feedbackBody)
                        } finally {
                            sendingFeedback = false
                        }
                    }
                },
                soundManager = soundManager,
                enabled = !sendingFeedback,
            )
        }

        SettingsSectionCard(title = stringResource(R.string.system_title)) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.system_restart_action),
                onClick = { confirmRestart = true },
                soundManager = soundManager,
            )
        }

        if (BuildConfig.DEBUG) {
            SettingsSectionCard(title = stringResource(R.string.system_debug_tools_title)) {
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.system_debug_seed_button),
                    onClick = onSeedDebugData,
                    soundManager = soundManager,
                )
            }
        }
    }

    if (confirmRestart) {
        SettingsConfirmationDialog(
            title = stringResource(R.string.system_restart_confirm_title),
            message = stringResource(R.string.system_restart_confirm_message),
            confirmLabel = stringResource(R.string.system_restart_confirm),
            dismissLabel = stringResource(android.R.string.cancel),
            onConfirm = {
                confirmRestart = false
                onRestartApp()
            },
            onDismiss = { confirmRestart = false },
        )
    }
}

private fun openUrl(context: Context, url: String) {
    try {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, R.string.support_open_link_failed, Toast.LENGTH_SHORT).show()
    }
}

/** Builds the diagnostics bundle and hands it to a share sheet, with the report text as the body. */
private suspend fun shareFeedbackBundle(context: Context, body: String) {
    val diagnostics = EntryPointAccessors
        .fromApplication(context.applicationContext, SystemSettingsDiagnosticsEntryPoint::class.java)
        .appDiagnostics()
    val bundle = diagnostics.createFeedbackBundle(body)
    if (bundle == null) {
        Toast.makeText(context, R.string.system_feedback_log_file_error, Toast.LENGTH_SHORT).show()
        return
    }
    val uri = FileProvider.getUriForFile(context, FEEDBACK_FILE_AUTHORITY, bundle)
    val send = Intent(Intent.ACTION_SEND)
        .setType("application/zip")
        .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.system_feedback_subject))
        .putExtra(Intent.EXTRA_TEXT, body)
        .putExtra(Intent.EXTRA_STREAM, uri)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    try {
        context.startActivity(
            Intent.createChooser(send, context.getString(R.string.system_feedback_share_title))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    } catch (_: ActivityNotFoundException) {
        Toast.makeText(context, R.string.system_feedback_no_share_app, Toast.LENGTH_SHORT).show()
    }
}
