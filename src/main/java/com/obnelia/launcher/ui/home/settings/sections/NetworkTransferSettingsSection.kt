package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.home.SettingsUiState
import com.obnelia.launcher.ui.home.settings.SettingsLayoutDefaults
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.home.settings.SettingsSliderField
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow
import com.obnelia.launcher.webupload.QrCodeGenerator
import com.obnelia.launcher.webupload.WebUploadApi
import com.obnelia.launcher.webupload.WebUploadServerState

private const val WEB_UPLOAD_MAX_IDLE_MINUTES = 120f
private const val WEB_UPLOAD_IDLE_STEP_MINUTES = 5f
private const val WEB_UPLOAD_MIN_PORT = 1024
private const val WEB_UPLOAD_MAX_PORT = 65535
private const val WEB_UPLOAD_QR_SIZE_PX = 480

/**
 * The Network transfer section: the web upload server's switch and status (while it runs, its
 * address, PIN and a QR code of the pairing link), its port and idle timeout, the known devices and
 * the ROM folders uploads may write to.
 */
@Composable
fun NetworkTransferSettingsSection(
    settingsUiState: SettingsUiState,
    onWebUploadServerEnabledChanged: (Boolean) -> Unit,
    onWebUploadPortChanged: (Int) -> Unit,
    onWebUploadIdleTimeoutChanged: (Int) -> Unit,
    onWebUploadForgetDevices: () -> Unit,
    onRegrantRomFolder: (String?) -> Unit,
) {
    val soundManager = LocalSoundManager.current
    val serverState = settingsUiState.webUploadServerState
    val serverOn = serverState is WebUploadServerState.Running || serverState is WebUploadServerState.Starting
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.SectionSpacing),
    ) {
        SettingsSectionCard(
            title = stringResource(R.string.web_upload_server_card_title),
            description = stringResource(R.string.web_upload_server_card_desc),
        ) {
            SettingsToggleRow(
                label = stringResource(R.string.web_upload_toggle_label),
                checked = serverOn,
                onCheckedChange = onWebUploadServerEnabledChanged,
                soundManager = soundManager,
                description = stringResource(R.string.web_upload_toggle_desc),
            )
            when (serverState) {
                is WebUploadServerState.Running -> {
                    StatusLine(stringResource(R.string.web_upload_url_label), serverState.url)
                    StatusLine(stringResource(R.string.web_upload_pin_label), serverState.pin)
                    Text(
                        text = stringResource(R.string.web_upload_pin_desc),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    val qrCode = remember(serverState) {
                        QrCodeGenerator.generate(
                            WebUploadApi.pairingUrl(serverState.ip, serverState.port, serverState.pin),
                            WEB_UPLOAD_QR_SIZE_PX,
                        )
                    }
                    if (qrCode != null) {
                        Text(text = stringResource(R.string.web_upload_qr_label), style = MaterialTheme.typography.bodyMedium)
                        Image(
                            bitmap = qrCode,
                            contentDescription = stringResource(R.string.web_upload_qr_content_desc),
                            modifier = Modifier.size(160.dp),
                        )
                        Text(
                            text = stringResource(R.string.web_upload_qr_desc),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
                WebUploadServerState.Starting -> Text(stringResource(R.string.web_upload_status_starting))
                WebUploadServerState.Stopped -> Text(stringResource(R.string.web_upload_status_stopped))
                is WebUploadServerState.Error -> Text(
                    text = serverState.message,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }

        SettingsSectionCard(
            title = stringResource(R.string.web_upload_port_card_title),
            description = stringResource(R.string.web_upload_port_card_desc),
        ) {
            var portText by remember(settingsUiState.webUploadPort) {
                mutableStateOf(settingsUiState.webUploadPort.toString())
            }
            val port = portText.toIntOrNull()?.takeIf { it in WEB_UPLOAD_MIN_PORT..WEB_UPLOAD_MAX_PORT }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                OutlinedTextField(
                    value = portText,
                    onValueChange = { text -> portText = text.filter { it.isDigit() }.take(5) },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    isError = port == null,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                )
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.web_upload_port_apply),
                    onClick = { port?.let(onWebUploadPortChanged) },
                    soundManager = soundManager,
                    enabled = port != null && port != settingsUiState.webUploadPort,
                )
            }
            if (serverState is WebUploadServerState.Running && serverState.port != settingsUiState.webUploadPort) {
                StatusLine(stringResource(R.string.web_upload_port_actual), serverState.port.toString())
            }
        }

        SettingsSectionCard(
            title = stringResource(R.string.web_upload_idle_card_title),
            description = stringResource(R.string.web_upload_idle_card_desc),
        ) {
            val minutes = settingsUiState.webUploadIdleTimeoutMinutes
            SettingsSliderField(
                value = minutes.toFloat(),
                onValueChange = { onWebUploadIdleTimeoutChanged(it.toInt()) },
                title = stringResource(R.string.web_upload_idle_minutes_label),
                valueLabel = if (minutes <= 0) stringResource(R.string.web_upload_idle_never) else minutes.toString(),
                valueRange = 0f..WEB_UPLOAD_MAX_IDLE_MINUTES,
                stepSize = WEB_UPLOAD_IDLE_STEP_MINUTES,
                steps = (WEB_UPLOAD_MAX_IDLE_MINUTES / WEB_UPLOAD_IDLE_STEP_MINUTES).toInt() - 1,
                showTicks = false,
            )
        }

        SettingsSectionCard(
            title = stringResource(R.string.web_upload_forget_devices_title),
            description = stringResource(R.string.web_upload_forget_devices_desc),
        ) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.web_upload_forget_devices_button),
                onClick = onWebUploadForgetDevices,
                soundManager = soundManager,
            )
        }

        SettingsSectionCard(
            title = stringResource(R.string.web_upload_folder_access_title),
            description = stringResource(R.string.web_upload_folder_access_desc),
        ) {
            val folders = settingsUiState.webUploadFolderAccess
            if (folders.isEmpty()) {
                Text(stringResource(R.string.web_upload_no_folders))
            }
            folders.forEach { folder ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = folder.platformName, style = MaterialTheme.typography.bodyMedium)
                        Text(
                            text = folder.folderLabel + " · " + stringResource(
                                if (folder.writable) R.string.web_upload_folder_writable else R.string.web_upload_folder_read_only,
                            ),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                    if (!folder.writable) {
                        SettingsOutlinedActionButton(
                            text = stringResource(R.string.web_upload_grant_write),
                            onClick = { onRegrantRomFolder(folder.folderPath) },
                            soundManager = soundManager,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun StatusLine(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SettingsLayoutDefaults.ItemSpacing),
    ) {
        Text(text = label, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Text(text = value, style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
    }
}
