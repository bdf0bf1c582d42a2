/*
 * Renders the launch-presentation part of a platform editor card: a launch animation style chip
 * row, a cover-spin toggle with an optional aspect-ratio hint, and an intro-video picker.
 * EditPlatformIntroVideoItem keeps no state of its own. It reads and writes state holders supplied
 * by its caller, so every change lands where that caller can see it. LaunchAnimationStyleSelector
 * and IntroVideoSection report choices only through callbacks, which the item turns into writes on
 * those holders.
 */
package com.obnelia.launcher.ui.home

import android.content.Context
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.documentfile.provider.DocumentFile
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.models.LaunchAnimationStyle
import com.obnelia.launcher.ui.home.settings.SettingsChipItem
import com.obnelia.launcher.ui.home.settings.SettingsOutlinedActionButton
import com.obnelia.launcher.ui.home.settings.SettingsToggleRow

/**
 * The style holder stores a LaunchAnimationStyle by its enum name. The intro video holder stores a
 * URI string, or null when none is set.
 */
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
            // The stored string is turned back into a style on every recomposition, so a write to
            // the holder moves the checked chip.
            val style = LaunchAnimationStyle.fromDbValue(
                launchAnimationStyleState.value
            )
            val styleState = launchAnimationStyleState
            // Remembered with no key, so the lambda keeps the holder captured on first composition
            // and the same instance is passed down on each recomposition. It writes the enum name,
            // the form read back above.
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
            val coverSpinAccessibilityLabel = stringResource(R.string.platform_cover_spin_title)
            val coverSpinEnabled = coverSpinEnabledState.value
            val coverSpinState = coverSpinEnabledState
            // This follows the style callback's pattern: a setter on the captured holder,
            // remembered with no key.
            val onCoverSpinEnabledChange = remember {
                { enabled: Boolean ->
                    coverSpinState.value = enabled
                }
            }
            SettingsToggleRow(
                label = coverSpinTitle,
                checked = coverSpinEnabled,
                onCheckedChange = onCoverSpinEnabledChange,
                soundManager = soundManager,
                description = coverSpinDescription,
                contentDescription = coverSpinAccessibilityLabel
            )
            // Both holders are read here, so toggling spin or changing the aspect ratio recomposes
            // this check. The hint shows only while shouldShowCoverSpinAspectHint returns true.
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
            // Keyed on the launcher, so a different launcher instance yields a new lambda instead
            // of launching through a stale one.
            val onPickIntroVideo = remember(introVideoPicker) {
                {
                    // Only the MIME filter is passed here. The picked URI comes back through the
                    // launcher's own result handling, not through this lambda.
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

/** One chip per [LaunchAnimationStyle]; the chip of [currentStyle] is checked. */
@Composable
internal fun LaunchAnimationStyleSelector(
    currentStyle: LaunchAnimationStyle,
    onStyleChange: (LaunchAnimationStyle) -> Unit,
    soundManager: SoundManager,
) {
    Text(text = stringResource(R.string.settings_launch_animation), style = MaterialTheme.typography.titleMedium)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Each chip gets weight 1f, so all styles share the row width equally. The when has no
        // else branch, so a new LaunchAnimationStyle entry will not compile until it is given a
        // label here.
        LaunchAnimationStyle.entries.forEach { style ->
            SettingsChipItem(
                label = stringResource(
                    when (style) {
                        LaunchAnimationStyle.CARTRIDGE -> R.string.launch_animation_style_cartridge
                        LaunchAnimationStyle.CD -> R.string.launch_animation_style_cd
                        LaunchAnimationStyle.DISABLED -> R.string.launch_animation_style_disabled
                    }
                ),
                checked = style == currentStyle,
                onClick = { onStyleChange(style) },
                soundManager = soundManager,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * The platform's intro video: the picked file's name (or none), a button that opens the picker
 * through [onPickVideo] and one that clears the choice.
 */
@Composable
internal fun IntroVideoSection(
    context: Context,
    videoUri: String?,
    onVideoUriChange: (String?) -> Unit,
    onPickVideo: () -> Unit,
    soundManager: SoundManager,
) {
    // Recomputed only when videoUri changes, because the name lookup may query a content provider.
    // A null or blank URI gives null, which shows the "none" text and hides the clear button.
    val fileName = remember(videoUri) {
        videoUri?.takeIf { it.isNotBlank() }?.let { uri ->
            val parsed = Uri.parse(uri)
            runCatching { DocumentFile.fromSingleUri(context, parsed)?.name }.getOrNull()
                ?: parsed.lastPathSegment
                ?: uri
        }
    }
    Text(text = stringResource(R.string.platform_intro_video_title), style = MaterialTheme.typography.titleMedium)
    Text(
        text = fileName ?: stringResource(R.string.platform_media_none),
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
    )
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        SettingsOutlinedActionButton(
            text = stringResource(R.string.game_options_select_from_gallery),
            onClick = onPickVideo,
            soundManager = soundManager,
        )
        // The clear button exists only when fileName is non-null, that is, when videoUri is
        // non-blank. Clearing sets the URI to null, not to an empty string.
        if (fileName != null) {
            SettingsOutlinedActionButton(
                text = stringResource(R.string.platform_media_clear),
                onClick = { onVideoUriChange(null) },
                soundManager = soundManager,
            )
        }
    }
}
