/*
 * Draws one tab of a horizontal settings section strip inside a lazy list item, looking up the
 * section by index and passing it to SettingsNavItem with the shared focus, sound and select
 * state.
 */
package com.obnelia.launcher.ui.home.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.focus.FocusRequester
import com.obnelia.launcher.audio.SoundManager

internal class HorizontalTabItem(
    private val items: List<SettingsSection>,
    private val selected: SettingsSection,
    private val selectedFocusRequester: FocusRequester,
    private val contentFocusRequester: FocusRequester,
    private val soundManager: SoundManager,
    private val onSelect: (SettingsSection) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val section = items[index]
        SettingsNavItem(
            section,
            section == selected,
            if (section == selected) selectedFocusRequester else null,
            20,
            contentFocusRequester,
            soundManager,
            { onSelect(section) },
            1,
        )
    }
}
