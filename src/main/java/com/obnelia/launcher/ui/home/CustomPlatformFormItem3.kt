/*
 * Renders the app picker as one lazy-list item bound to caller-owned state. The installed-app list
 * is only read, and the chosen entry is written back when the user picks one. The selection may be
 * null and is passed on as is.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.obnelia.launcher.audio.SoundManager

/** App picker */
internal class CustomPlatformFormItem3(
    private val installedApps: State<List<AppPickerEntry>>,
    private val soundManager: SoundManager,
    private val selectedApp: MutableState<AppPickerEntry?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Both states are read during composition, so a change to either one recomposes this item.
        val apps = installedApps.value
        val selected = selectedApp.value
        // Replaces the whole selection, so picking the same entry again writes an equal value.
        val onSelected: (AppPickerEntry) -> Unit = remember {
            { selectedApp.value = it }
        }
        AppPickerDropdown(
            apps = apps,
            selectedApp = selected,
            onAppSelected = onSelected,
            soundManager = soundManager,
        )
    }
}
