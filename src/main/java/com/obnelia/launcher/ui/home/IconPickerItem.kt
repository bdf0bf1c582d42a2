/*
 * Places the icon picker section in a platform card as a lazy-list item, with the icon URI read
 * from and written back to a caller-owned MutableState.
 */
package com.obnelia.launcher.ui.home

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obnelia.launcher.audio.SoundManager

@Composable
internal fun LazyItemScope.IconPickerItem(
    iconPickerLauncher: ActivityResultLauncher<Array<String>>,
    soundManager: SoundManager,
    iconUriState: MutableState<String>
) {
    PlatformCard {
        // The launcher takes an array of MIME types, and here it is given only the image wildcard.
        IconPickerSection(
            iconUri = iconUriState.value,
            onIconUriChange = { iconUriState.value = it },
            onLaunchIconPicker = { iconPickerLauncher.launch(arrayOf("image/*")) },
            soundManager = soundManager
        )
    }
}
