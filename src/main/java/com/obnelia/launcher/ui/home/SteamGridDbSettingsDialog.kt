package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import kotlinx.coroutines.launch

/**
 * API key entry for the artwork database provider: the key field, a connection test through
 * [onValidate], and save or cancel. Saving hands on the trimmed key.
 */
@Composable
internal fun SteamGridDbSettingsDialog(
    currentApiKey: String?,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
    onValidate: suspend (String) -> Result<Unit>,
) {
    val soundManager = LocalSoundManager.current
    val scope = rememberCoroutineScope()
    var apiKey by remember { mutableStateOf(currentApiKey.orEmpty()) }
    // null: not tested since the last edit; otherwise the outcome of the last test.
    var testResult by remember { mutableStateOf<Boolean?>(null) }
    var testing by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.steamgriddb_settings_title), style = MaterialTheme.typography.titleLarge)
        Text(
            stringResource(R.string.steamgriddb_get_key_info),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        GamepadOutlinedTextField(
            value = apiKey,
            onValueChange = {
                apiKey = it
                testResult = null
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(R.string.steamgriddb_api_key_label)) },
            placeholder = { Text(stringResource(R.string.steamgriddb_api_key_hint)) },
            singleLine = true,
        )
        val status = when {
            testing -> stringResource(R.string.steamgriddb_testing)
            testResult == true -> stringResource(R.string.steamgriddb_test_success)
            testResult == false -> stringResource(R.string.steamgriddb_test_error)
            else -> null
        }
        if (status != null) {
            Text(
                status,
                style = MaterialTheme.typography.bodySmall,
                color = if (testResult == false) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        SettingsOutlinedActionButton(
            text = stringResource(R.string.steamgriddb_test_connection),
            onClick = {
                testing = true
                val testedKey = apiKey
                scope.launch {
                    val ok = onValidate(testedKey.trim()).isSuccess
                    if (apiKey == testedKey) testResult = ok
                    testing = false
                }
            },
            soundManager = soundManager,
            enabled = !testing && apiKey.isNotBlank(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.cancel),
                onClick = onDismiss,
                soundManager = soundManager,
                modifier = Modifier.weight(1f),
            )
            SettingsFilledActionButton(
                text = stringResource(R.string.dialog_add_platform_save),
                onClick = { onSave(apiKey.trim()) },
                soundManager = soundManager,
                modifier = Modifier.weight(1f),
            )
        }
    }
}
