/*
 * Lets the user export one platform to a file. The button opens a system save dialog with a
 * suggested name, and the returned Uri starts a coroutine that runs exportPlatform. That function
 * writes the outcome message into exportStatus, which the card then shows below the button. The
 * use case is fetched from the Hilt application graph at export time rather than passed in.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.domain.usecase.ExportCustomPlatformUseCase
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.launch

/**
 * Body of the export/import control card. Export writes one `.retroplatform` file
 * through the SAF [ActivityResultContracts.CreateDocument] picker.
 */
@Composable
fun ColumnScope.ExportPlatformCardContent(
    context: Context,
    platformWithDetails: PlatformWithDetails,
    soundManager: SoundManager,
) {
    // Null until an export finishes; after that it holds the latest success or error message for
    // as long as this composition keeps it.
    val exportStatus = remember { mutableStateOf<String?>(null) }
    // Tied to this composition, so an export still running when the card leaves composition is
    // cancelled.
    val scope = rememberCoroutineScope()
    val saveLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.CreateDocument("application/json"),
        ) { uri: Uri? ->
            if (uri != null) {
                // The uri is null when the user dismisses the picker; then nothing is exported and
                // the status stays as it was.
                scope.launch {
                    exportPlatform(context, platformWithDetails, uri, exportStatus)
                }
            }
        }
    Text(
        stringResource(R.string.custom_platform_export_import),
        style = MaterialTheme.typography.titleMedium,
    )
    // Only spaces are replaced in the suggested name, so "Super Nintendo" becomes
    // "Super_Nintendo.retroplatform"; other characters pass through unchanged.
    SettingsFilledActionButton(
        text = stringResource(R.string.custom_platform_export),
        onClick = {
            val name = platformWithDetails.platform.displayName.replace(" ", "_") +
                ".retroplatform"
            saveLauncher.launch(name)
        },
        soundManager = soundManager,
        modifier = Modifier.fillMaxWidth(),
        icon = Icons.Default.Share,
    )
    // A later export overwrites this text, and its outcome replaces the earlier message.
    exportStatus.value?.let { status ->
        Text(
            status,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Writes [platformWithDetails] and its players to [uri] through [ExportCustomPlatformUseCase],
 * taken from the application's Hilt graph, and puts the outcome into [exportStatus].
 */
private suspend fun exportPlatform(
    context: Context,
    platformWithDetails: PlatformWithDetails,
    uri: Uri,
    exportStatus: MutableState<String?>,
) {
    // Looked up on every export call instead of being injected, because this top-level function
    // has no injection of its own.
    val exportUseCase = EntryPointAccessors.fromApplication(
        context.applicationContext,
        CustomPlatformExportEntryPoint::class.java,
    ).exportUseCase()
    // Only the platform id goes to the use case. Success yields a message naming the platform, and
    // Error yields one quoting result.message.
    exportStatus.value = when (val result = exportUseCase(platformWithDetails.platform.id, uri)) {
        is ExportCustomPlatformUseCase.ExportResult.Success ->
            context.getString(R.string.custom_platform_export_success, platformWithDetails.platform.displayName)
        is ExportCustomPlatformUseCase.ExportResult.Error ->
            context.getString(R.string.custom_platform_export_error, result.message)
    }
}
