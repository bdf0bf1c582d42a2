/*
 * Renders the RetroAchievements settings screen: a header card, then an account card with username
 * and API key fields, a status line and three action buttons. Typed values live in local drafts
 * and are forwarded to the caller on every edit, while the parent passes back the stored
 * credentials and the current test and sync state. The status line maps the test state, and for
 * failures the failure reason, to a string resource and a theme color. Rate-limit delays are shown
 * in seconds, minutes or hours, and the points shown on success are picked between hardcore and
 * softcore totals.
 */
package com.obnelia.launcher.ui.home.settings.sections

import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.data.retroachievements.RaFailureReason
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import com.obnelia.launcher.ui.home.RetroAchievementsTestState
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard
import com.obnelia.launcher.ui.modifiers.settingsSectionScroll

/**
 * Used both as the threshold and as the divisor for hour-based retry messages in
 * rateLimitedStatusText; SECONDS_PER_MINUTE plays the same role for minutes.
 */
private const val SECONDS_PER_HOUR = 3600

private const val SECONDS_PER_MINUTE = 60

@Composable
fun RetroAchievementsSettingsSection(
    username: String?,
    apiKey: String?,
    testState: RetroAchievementsTestState,
    isSyncing: Boolean,
    onUsernameChange: (String) -> Unit,
    onApiKeyChange: (String) -> Unit,
    onTestConnection: () -> Unit,
    onSyncData: () -> Unit,
    onDisconnect: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val context = LocalContext.current
    val soundManager = LocalSoundManager.current
    val scrollState = rememberScrollState()
    // The API key field and the paste button both call through this holder, so they invoke the
    // most recent onApiKeyChange passed in.
    val currentApiKeyChange by rememberUpdatedState(onApiKeyChange)
    // Local drafts are reset whenever the stored credentials change.
    var usernameDraft by remember(username) { mutableStateOf(username ?: "") }
    // A null stored value shows as an empty field, so the drafts are never null.
    var apiKeyDraft by remember(apiKey) { mutableStateOf(apiKey ?: "") }

    Column(
        modifier = modifier.fillMaxSize().padding(16.dp).settingsSectionScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A card with only a title and description; its content lambda is empty.
        SettingsSectionCard(
            title = stringResource(R.string.ra_settings_title),
            description = stringResource(R.string.ra_settings_description),
        ) {}

        SettingsSectionCard(title = stringResource(R.string.ra_settings_account_header)) {
            Text(
                text = stringResource(R.string.ra_settings_username_label),
                style = MaterialTheme.typography.labelLarge,
            )
            // Every keystroke updates the draft and is forwarded to onUsernameChange at once, with
            // no trimming or debounce.
            GamepadOutlinedTextField(
                value = usernameDraft,
                onValueChange = {
                    usernameDraft = it
                    onUsernameChange(it)
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            Text(
                text = stringResource(R.string.ra_settings_username_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = stringResource(R.string.ra_settings_api_key_label),
                style = MaterialTheme.typography.labelLarge,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The key is masked on screen, and weight(1f) gives the field the width left over
                // beside the paste button.
                GamepadOutlinedTextField(
                    value = apiKeyDraft,
                    onValueChange = {
                        apiKeyDraft = it
                        currentApiKeyChange(it)
                    },
                    modifier = Modifier.weight(1f),
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                )
                // A null or blank clipboard leaves the draft untouched. Otherwise the pasted text
                // replaces the whole key rather than being inserted at the cursor.
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.ra_settings_paste),
                    onClick = {
                        val pasted = clipboardText(context)
                        if (!pasted.isNullOrBlank()) {
                            apiKeyDraft = pasted
                            currentApiKeyChange(pasted)
                        }
                    },
                    soundManager = soundManager,
                )
            }
            Text(
                text = stringResource(R.string.ra_settings_api_key_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            Spacer(modifier = Modifier.height(8.dp))

            StatusRow(testState = testState)

            Spacer(modifier = Modifier.height(4.dp))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Enabled from the drafts, so typed values can be tested before the parent stores
                // them. It is disabled while a test is running, so a second test cannot start
                // until the state leaves Testing.
                SettingsFilledActionButton(
                    text = stringResource(R.string.ra_settings_test_connection),
                    onClick = onTestConnection,
                    soundManager = soundManager,
                    enabled =
                        usernameDraft.isNotBlank() &&
                            apiKeyDraft.isNotBlank() &&
                            testState !is RetroAchievementsTestState.Testing,
                )
                // Unlike Test, this checks the stored username and apiKey parameters, so it stays
                // disabled until the parent holds both, and also while isSyncing is true.
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.ra_settings_sync_data),
                    onClick = onSyncData,
                    soundManager = soundManager,
                    enabled = !username.isNullOrBlank() && !apiKey.isNullOrBlank() && !isSyncing,
                )
                // The drafts are cleared here directly, because the remember keys only reset them
                // when the stored values actually change. The button is enabled when either stored
                // credential is non-blank.
                SettingsOutlinedActionButton(
                    text = stringResource(R.string.ra_settings_disconnect),
                    onClick = {
                        usernameDraft = ""
                        apiKeyDraft = ""
                        onDisconnect()
                    },
                    soundManager = soundManager,
                    enabled = !username.isNullOrBlank() || !apiKey.isNullOrBlank(),
                )
            }
        }
    }
}

@Composable
private fun StatusRow(testState: RetroAchievementsTestState) {
    // Idle and Testing use the muted onSurfaceVariant color, Success uses primary and Failure uses
    // error, so the color alone tells the outcome.
    val (statusText, statusColor) =
        when (testState) {
            is RetroAchievementsTestState.Idle -> {
                stringResource(R.string.ra_settings_status_not_connected) to MaterialTheme.colorScheme.onSurfaceVariant
            }

            is RetroAchievementsTestState.Testing -> {
                stringResource(R.string.ra_settings_status_testing) to MaterialTheme.colorScheme.onSurfaceVariant
            }

            is RetroAchievementsTestState.Success -> {
                connectedStatusText(testState) to MaterialTheme.colorScheme.primary
            }

            is RetroAchievementsTestState.Failure -> {
                failureStatusText(testState.reason) to MaterialTheme.colorScheme.error
            }
        }
    Text(
        text = statusText,
        color = statusColor,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Returns the status message for each failure reason, and adds details where the reason carries
 * them: a retry delay for RateLimited and a status code for Server.
 */
@Composable
private fun failureStatusText(reason: RaFailureReason): String =
    when (reason) {
        RaFailureReason.NotConfigured -> {
            stringResource(R.string.ra_settings_status_failed_not_configured)
        }

        RaFailureReason.Network -> {
            stringResource(R.string.ra_settings_status_failed_network)
        }

        is RaFailureReason.RateLimited -> {
            rateLimitedStatusText(reason.retryAfterSeconds)
        }

        RaFailureReason.InvalidResponse -> {
            stringResource(R.string.ra_settings_status_failed_invalid_response)
        }

        is RaFailureReason.Server -> {
            // Only a positive code is shown. For example, 503 is formatted into the server
            // message, while 0 or a negative code falls back to the generic unknown message.
            if (reason.statusCode > 0) {
                stringResource(R.string.ra_settings_status_failed_server, reason.statusCode)
            } else {
                stringResource(R.string.ra_settings_status_failed_unknown)
            }
        }

        RaFailureReason.Unknown -> {
            stringResource(R.string.ra_settings_status_failed_unknown)
        }
    }

@Composable
private fun rateLimitedStatusText(retryAfterSeconds: Int?): String {
    // With no usable delay, the generic rate-limit message without a time is shown.
    if (retryAfterSeconds == null || retryAfterSeconds <= 0) {
        return stringResource(R.string.ra_settings_status_failed_rate_limited)
    }
    // The unit is picked by size and the count is truncated by integer division. For example, 45
    // gives 45 seconds, 150 gives 2 minutes, 3599 gives 59 minutes, 5400 gives 1 hour and 7200
    // gives 2 hours.
    return when {
        retryAfterSeconds < SECONDS_PER_MINUTE -> {
            stringResource(
                R.string.ra_settings_status_failed_rate_limited_retry_seconds,
                retryAfterSeconds,
            )
        }

        retryAfterSeconds < SECONDS_PER_HOUR -> {
            stringResource(
                R.string.ra_settings_status_failed_rate_limited_retry_minutes,
                retryAfterSeconds / SECONDS_PER_MINUTE,
            )
        }

        else -> {
            stringResource(
                R.string.ra_settings_status_failed_rate_limited_retry_hours,
                retryAfterSeconds / SECONDS_PER_HOUR,
            )
        }
    }
}

@Composable
private fun connectedStatusText(success: RetroAchievementsTestState.Success): String {
    // totalPoints is passed as the hardcore figure, and the softcore variant of the message is
    // used only when selectRaPointsDisplay picks softcore.
    val pointsDisplay = selectRaPointsDisplay(success.totalPoints, success.softcorePoints)
    return stringResource(
        if (pointsDisplay.isSoftcore) {
            R.string.ra_settings_status_connected_softcore
        } else {
            R.string.ra_settings_status_connected
        },
        success.username,
        pointsDisplay.points,
    )
}

/**
 * Softcore points win only when hardcore is exactly zero and softcore is positive. For example,
 * (0, 120) gives 120 softcore, (50, 120) gives 50 hardcore, and (0, 0) gives 0 hardcore.
 */
fun selectRaPointsDisplay(
    hardcorePoints: Int,
    softcorePoints: Int,
): RaPointsDisplay =
    if (hardcorePoints == 0 && softcorePoints > 0) {
        RaPointsDisplay(points = softcorePoints, isSoftcore = true)
    } else {
        RaPointsDisplay(points = hardcorePoints, isSoftcore = false)
    }

// Returns the text of the first clipboard item, or null when there is none.
private fun clipboardText(context: Context): String? {
    // If the service cannot be cast to ClipboardManager, the function returns null instead of
    // throwing. Only the first clip item is read, and an item without text, such as a URI, yields
    // null.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
    return clipboard.primaryClip?.getItemAt(0)?.text?.toString()
}
