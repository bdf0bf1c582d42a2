package com.obnelia.launcher.ui.home

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.platformoptions.PlatformMediaType
import com.obnelia.launcher.ui.home.platformoptions.platformMediaFilePickerMimeTypes

internal class EditPlatformMediaItem(
    private val backgroundPickerLauncher: ActivityResultLauncher<Array<String>>,
    private val logoPickerLauncher: ActivityResultLauncher<String>,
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
            // Not keyed, because it writes through the holder and never captures the value itself.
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
            val onPickBackground = remember(backgroundLauncher) {
                {
                    // The MIME list comes from the shared background helper so this picker matches
                    // that media type. It is converted to an array because this launcher takes
                    // Array<String>.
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
                    // Unlike the background launcher, this one takes a single MIME string, and
                    // here it accepts any image subtype.
                    logoLauncher.launch("image/*")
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
                    mediaFirstFocusRequester
                } else {
                    null
                },
                soundManager = soundManager
            )
        }
    }
}
