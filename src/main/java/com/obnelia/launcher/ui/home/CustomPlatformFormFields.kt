package com.obnelia.launcher.ui.home

import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.components.GamepadOutlinedTextField
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/*
 * The rows of CustomPlatformForm: back to templates, display name, RetroArch core, aspect ratio,
 * the advanced-options toggle and its activity and launch-argument fields, and the installed-app
 * list its app picker shows.
 */

/** Launchable apps on the device, sorted by name; empty until the first load finishes. */
@Composable
internal fun rememberInstalledApps(): State<List<AppPickerEntry>> {
    val context = LocalContext.current
    return produceState(initialValue = emptyList<AppPickerEntry>(), context) {
        value = withContext(Dispatchers.IO) {
            val pm = context.packageManager
            val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            pm.queryIntentActivities(launcherIntent, PackageManager.MATCH_ALL)
                .map { it.activityInfo.applicationInfo }
                .distinctBy { it.packageName }
                .map { info ->
                    AppPickerEntry(
                        packageName = info.packageName,
                        appName = pm.getApplicationLabel(info).toString(),
                        icon = runCatching { pm.getApplicationIcon(info).toBitmap(96, 96) }.getOrNull(),
                    )
                }
                .sortedBy { it.appName.lowercase() }
        }
    }
}

@Composable
internal fun CustomPlatformBackButton(soundManager: SoundManager, onBackToTemplates: () -> Unit) {
    TextButton(
        onClick = {
            // The back sound plays before the callback, which may leave this screen.
            soundManager.playBackSound()
            onBackToTemplates()
        },
    ) {
        Text(text = stringResource(R.string.emulator_back_to_templates), color = Color(0xFF00E676))
    }
}

@Composable
internal fun CustomPlatformDisplayNameField(
    focusRequester: FocusRequester,
    displayName: String,
    onDisplayNameChange: (String) -> Unit,
) {
    DisplayNameField(
        value = displayName,
        onValueChange = onDisplayNameChange,
        modifier = Modifier.focusRequester(focusRequester),
    )
}

/** RetroArch core picker; no platform shortlist, so every choice comes from [allCores]. */
@Composable
internal fun CoreSelectorSection(
    allCores: List<String>,
    soundManager: SoundManager,
    selectedCore: String?,
    onCoreSelected: (String) -> Unit,
) {
    RetroArchCoreSelector(
        selectedCore = selectedCore,
        platformCores = emptyList(),
        allCores = allCores,
        onCoreSelected = onCoreSelected,
        soundManager = soundManager,
    )
}

/** The card aspect ratio of the new platform (width over height). */
@Composable
internal fun WindowWidthSection(soundManager: SoundManager, aspectRatio: Float, onAspectRatioChange: (Float) -> Unit) {
    AspectRatioSelector(
        aspectRatio = aspectRatio,
        onRatioChange = onAspectRatioChange,
        soundManager = soundManager,
    )
}

@Composable
internal fun AdvancedOptionsToggle(soundManager: SoundManager, expanded: Boolean, onExpandedChange: (Boolean) -> Unit) {
    TextButton(
        onClick = {
            soundManager.playSelectionSound()
            onExpandedChange(!expanded)
        },
    ) {
        Text(
            text = (if (expanded) "▾ " else "▸ ") + stringResource(R.string.custom_platform_advanced_options),
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

/**
 * The new platform's file extensions: CustomPlatformForm keeps them as activityName and saves them
 * as the platform's custom extensions, the field that the edit screen shows under the same label.
 */
@Composable
internal fun ActivityNameField(activityName: String, onActivityNameChange: (String) -> Unit) {
    GamepadOutlinedTextField(
        value = activityName,
        onValueChange = onActivityNameChange,
        label = { Text(stringResource(R.string.dialog_add_platform_custom_extensions)) },
        singleLine = true,
    )
}

/** Launch arguments for a non-RetroArch app, picked through the launch-method chips. */
@Composable
internal fun LaunchArgumentsField(
    soundManager: SoundManager,
    arguments: String,
    selectedApp: AppPickerEntry?,
    onArgumentsChange: (String) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LaunchMethodSelector(
            amStartArguments = arguments,
            emulatorPackage = selectedApp?.packageName.orEmpty(),
            onAmStartArgumentsChanged = onArgumentsChange,
            soundManager = soundManager,
        )
    }
}
