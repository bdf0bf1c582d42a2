package com.obnelia.launcher.ui.home

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.LaunchAnimationStyle
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

internal class EditPlatformIntroVideoItem(
    private val soundManager: SoundManager,
    private val context: Context,
    private val introVideoPickerLauncher: ActivityResultLauncher<Array<String>>,
    private val launchAnimationStyleState: MutableState<String>,
    private val coverSpinEnabledState: MutableState<Boolean>,
    private val aspectRatioState: MutableFloatState,
    private val introVideoUriState: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        PlatformCard {
            val style = LaunchAnimationStyle.fromDbValue(
                launchAnimationStyleState.value
            )
            val styleState = launchAnimationStyleState
            // Not keyed, because the callback writes through the state holder rather than a
            // captured value. One instance serves every recomposition without going stale.
            val onStyleChange = remember {
                { newStyle: LaunchAnimationStyle ->
                    styleState.value = newStyle.name
                }
            }
            LaunchAnimationStyleSelector(
                currentStyle = style,
                onStyleChange = onStyleChange,
                soundManager = soundManager
            )
            val coverSpinTitle = stringResource(R.string.platform_cover_spin_title)
            val coverSpinDescription = stringResource(R.string.platform_cover_spin_description)
            // The accessibility label reuses the title string, so both always stay in sync.
            val coverSpinAccessibilityLabel = stringResource(R.string.platform_cover_spin_title)
            val coverSpinEnabled = coverSpinEnabledState.value
            val coverSpinState = coverSpinEnabledState
            val onCoverSpinEnabledChange = remember {
                { enabled: Boolean ->
                    coverSpinState.value = enabled
                }
            }
            SettingsToggleRow(
                title = coverSpinTitle,
                checked = coverSpinEnabled,
                onCheckedChange = onCoverSpinEnabledChange,
                soundManager = soundManager,
                description = coverSpinDescription,
                accessibilityLabel = coverSpinAccessibilityLabel
            )
            // The hint appears only when the helper accepts the current toggle value together with
            // the current aspect ratio.
            if (shouldShowCoverSpinAspectHint(
                    spinEnabled = coverSpinEnabledState.value,
                    aspectRatio = aspectRatioState.floatValue
                )
            ) {
                Text(
                    text = stringResource(
                        R.string.platform_cover_spin_aspect_hint
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            val introVideoUri = introVideoUriState.value
            val introVideoState = introVideoUriState
            val onIntroVideoChange = remember {
                { value: String? ->
                    introVideoState.value = value
                }
            }
            val introVideoPicker = introVideoPickerLauncher
            // Keyed on the launcher, so a new launcher instance rebuilds the callback instead of
            // launching through an old one.
            val onPickIntroVideo = remember(introVideoPicker) {
                {
                    // This launcher takes an array of MIME types. The single wildcard entry
                    // accepts any video subtype.
                    introVideoPicker.launch(arrayOf("video/*"))
                }
            }
            IntroVideoSection(
                context = context,
                videoUri = introVideoUri,
                onVideoUriChange = onIntroVideoChange,
                onPickVideo = onPickIntroVideo,
                soundManager = soundManager
            )
        }
    }
}
