/*
 * Shows a card with a title and a full-width button that opens Android app selection for one
 * platform. Whether the platform is native Android picks the wording and the selection mode. A
 * click builds an AndroidAppSelectionRequest and gives it to androidAppSelectionHost when there is
 * one; otherwise it stores the request in localAndroidAppSelectionRequest for the caller to show.
 * The caller's MutableState fields carry results back: onClosed sets
 * restoreAppSelectionButtonFocus, focus changes update appSelectionButtonHasFocus, and onApplied
 * notifies folderCallbacks.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.LocalSoundManager
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.PlatformWithDetails
import com.obnelia.launcher.ui.home.settings.SettingsFilledActionButton

private class AppSelectionItem(
    private val platformWithDetails: PlatformWithDetails,
    private val folderCallbacks: EditPlatformFolderCallbacks,
    private val androidAppSelectionHost: ((AndroidAppSelectionRequest) -> Unit)?,
    private val soundManager: SoundManager?,
    private val appSelectionButtonFocusRequester: FocusRequester,
    private val restoreAppSelectionButtonFocus: MutableState<Boolean>,
    private val localAndroidAppSelectionRequest: MutableState<AndroidAppSelectionRequest?>,
    private val appSelectionButtonHasFocus: MutableState<Boolean>,
) {
    @Composable
    fun invoke(item: LazyItemScope) {
        // This one flag sets the title, the button label and the request mode, so all three always
        // match.
        val isNativeAndroid = platformWithDetails.platform.isNativeAndroid
        PlatformCard {
            Text(
                text = stringResource(
                    if (isNativeAndroid) R.string.manage_android_apps_title
                    else R.string.manage_platform_android_targets_title
                ),
                style = MaterialTheme.typography.titleMedium,
            )
            val buttonText = stringResource(
                if (isNativeAndroid) R.string.manage_android_apps_button
                else R.string.manage_platform_android_targets_button
            )
            // Keyed on the platform, the mode and both callbacks, so a change to any of them
            // rebuilds the click lambda instead of keeping one that targets the old platform or
            // host.
            val onClick = remember(
                platformWithDetails,
                isNativeAndroid,
                folderCallbacks,
                androidAppSelectionHost,
            ) {
                {
                    launchAppSelection(
                        platformWithDetails = platformWithDetails,
                        isNativeAndroid = isNativeAndroid,
                        androidAppSelectionHost = androidAppSelectionHost,
                        folderCallbacks = folderCallbacks,
                        restoreAppSelectionButtonFocus = restoreAppSelectionButtonFocus,
                        localAndroidAppSelectionRequest = localAndroidAppSelectionRequest,
                    )
                }
            }
            // Remembered without keys; on every focus change it copies hasFocus into the caller's
            // state, so the caller can tell whether this button holds focus.
            val onFocusChanged = remember {
                { focusState: FocusState ->
                    appSelectionButtonHasFocus.value = focusState.hasFocus
                }
            }
            SettingsFilledActionButton(
                text = buttonText,
                onClick = onClick,
                soundManager = soundManager ?: LocalSoundManager.current,
                modifier = Modifier
                    .fillMaxWidth()
                    .onFocusChanged(onFocusChanged),
                requester = appSelectionButtonFocusRequester,
                icon = Icons.Default.Apps,
            )
        }
    }

    private fun launchAppSelection(
        platformWithDetails: PlatformWithDetails,
        isNativeAndroid: Boolean,
        androidAppSelectionHost: ((AndroidAppSelectionRequest) -> Unit)?,
        folderCallbacks: EditPlatformFolderCallbacks,
        restoreAppSelectionButtonFocus: MutableState<Boolean>,
        localAndroidAppSelectionRequest: MutableState<AndroidAppSelectionRequest?>,
    ) {
        // A native Android platform asks for apps and shortcuts, and any other platform asks for
        // Android launch targets. The platform's id and internal name go into the request in both
        // cases.
        val request = AndroidAppSelectionRequest(
            platformId = platformWithDetails.platform.id,
            mode = if (isNativeAndroid) {
                AndroidAppSelectionMode.AndroidAppsAndShortcuts
            } else {
                AndroidAppSelectionMode.PlatformAndroidLaunchTargets
            },
            shortcutPlatformInternalName = platformWithDetails.platform.internalName,
            onApplied = {
                folderCallbacks.onAndroidAppsChanged(platformWithDetails.platform.id)
            },
            onClosed = {
                restoreAppSelectionButtonFocus.value = true
            },
        )
        // The host's invoke returns Unit, which is non-null, so the run block is skipped whenever
        // a host exists; only a null host stores the request locally.
        androidAppSelectionHost?.invoke(request) ?: run {
            localAndroidAppSelectionRequest.value = request
        }
    }

}
