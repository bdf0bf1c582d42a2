/*
 * Renders the platform editor's media card, where a background and a logo are chosen side by side.
 * EditPlatformMediaItem wires caller-supplied URI holders and picker launchers into
 * BackgroundAndLogoPickerRow, which lays out two PlatformMediaSlot columns. Each slot only reports
 * pick and clear requests. Clearing writes null to the matching holder, while a picked file
 * reaches its holder only through the launcher's own result handling.
 */
package com.obnelia.launcher.ui.home

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.platformoptions.platformMediaFilePickerMimeTypes

internal class EditPlatformMediaItem(
    private val backgroundPickerLauncher: ActivityResultLauncher<Array<String>>,
    private val logoPickerLauncher: ActivityResultLauncher<Array<String>>,
    private val isSystemCollection: Boolean,
    private val mediaFirstFocusRequester: FocusRequester,
    private val soundManager: SoundManager,
    private val backgroundUriState: MutableState<String?>,
    private val logoUriState: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        PlatformCard {
            val backgroundUri = backgroundUriState.value
            val logoUri = logoUriState.value
            val backgroundHolder = backgroundUriState
            // Remembered with no key, so each setter keeps the holder captured on first
            // composition.
            val onBackgroundUriChange = remember {
                { value: String? ->
                    backgroundHolder.value = value
                }
            }
            val logoHolder = logoUriState
            val onLogoUriChange = remember {
                { value: String? ->
                    logoHolder.value = value
                }
            }
            val backgroundLauncher = backgroundPickerLauncher
            // Keyed on the launcher. The background's MIME list comes from
            // platformMediaFilePickerMimeTypes for BACKGROUND and is copied into the array form
            // the launcher takes.
            val onPickBackground = remember(backgroundLauncher) {
                {
                    backgroundLauncher.launch(
                        platformMediaFilePickerMimeTypes(
                            PlatformMediaType.BACKGROUND
                        ).toTypedArray()
                    )
                }
            }
            val logoLauncher = logoPickerLauncher
            val onPickLogo = remember(logoLauncher) {
                {
                    // Unlike the background's shared list, the logo accepts any image subtype.
                    logoLauncher.launch(arrayOf("image/*"))
                }
            }
            BackgroundAndLogoPickerRow(
                backgroundUri = backgroundUri,
                logoUri = logoUri,
                onBackgroundUriChange = onBackgroundUriChange,
                onLogoUriChange = onLogoUriChange,
                onPickBackground = onPickBackground,
                onPickLogo = onPickLogo,
                focusRequester = if (isSystemCollection) {
                    // The requester is passed down only for a system collection, where it lands on
                    // the background's pick button. Otherwise no button in this card is bound to
                    // it.
                    mediaFirstFocusRequester
                } else {
                    null
                },
                soundManager = soundManager
            )
        }
    }
}

/**
 * Background and logo of the platform side by side: each shows whether one is set, a button that
 * opens its picker and, once set, one that clears it. [focusRequester] goes to the background
 * button.
 */
@Composable
internal fun BackgroundAndLogoPickerRow(
    backgroundUri: String?,
    logoUri: String?,
    onBackgroundUriChange: (String?) -> Unit,
    onLogoUriChange: (String?) -> Unit,
    onPickBackground: () -> Unit,
    onPickLogo: () -> Unit,
    focusRequester: FocusRequester?,
    soundManager: SoundManager,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // Both slots take weight 1f, so they split the row width equally after the 12dp gap.
        PlatformMediaSlot(
            pickText = stringResource(R.string.editor_platform_select_slot_background),
            uri = backgroundUri,
            onPick = onPickBackground,
            onClear = { onBackgroundUriChange(null) },
            requester = focusRequester,
            soundManager = soundManager,
            modifier = Modifier.weight(1f),
        )
        // The logo slot never receives a focus requester.
        PlatformMediaSlot(
            pickText = stringResource(R.string.editor_platform_select_slot_logo),
            uri = logoUri,
            onPick = onPickLogo,
            onClear = { onLogoUriChange(null) },
            requester = null,
            soundManager = soundManager,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun PlatformMediaSlot(
    pickText: String,
    uri: String?,
    onPick: () -> Unit,
    onClear: () -> Unit,
    requester: FocusRequester?,
    soundManager: SoundManager,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = uri?.takeIf { it.isNotBlank() }?.let { Uri.parse(it).lastPathSegment ?: it }
                ?: stringResource(R.string.platform_media_none),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
        )
        // Full-width buttons keep pick and clear aligned within the half-width column.
        SettingsOutlinedActionButton(
            text = pickText,
            onClick = onPick,
            soundManager = soundManager,
            modifier = Modifier.fillMaxWidth(),
            requester = requester,
        )
        // Uses the same blank check as the label, so the clear button appears exactly when the
        // label is not the "none" text.
        if (!uri.isNullOrBlank()) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.platform_media_clear),
                onClick = onClear,
                soundManager = soundManager,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
