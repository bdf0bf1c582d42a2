/*
 * Wraps the ROM root folder list in a titled, described section card. The class is a composable
 * function of LazyItemScope, so it fits where lazy-list item content is expected. It captures the
 * folders, their per-folder game counts, the scanning and enabled flags, a focus requester and the
 * add and remove callbacks. All of them are forwarded unchanged to GeneralSettingsRomRootsItem
 * inside the card.
 */
package com.obnelia.launcher.ui.home.settings.sections

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.ui.home.settings.RomRootItem
import com.obnelia.launcher.ui.home.settings.SettingsSectionCard

private class RomRootFoldersItemContent(
    private val romRootFolders: List<RomRootItem>,
    private val isScanning: Boolean,
    private val romRootActionsEnabled: Boolean,
    private val onAddRomRootFolder: () -> Unit,
    private val soundManager: SoundManager,
    private val addRomRootFocusRequester: FocusRequester,
    private val romRootGameCounts: Map<String, Int>,
    private val onRemoveRomRootFolder: (RomRootItem) -> Unit,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(p1: LazyItemScope) {
        SettingsSectionCard(
            title = stringResource(R.string.settings_rom_folders_title),
            description = stringResource(R.string.settings_rom_folders_description),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The caller's FocusRequester instance is passed straight through. Any requestFocus
            // the caller makes therefore reaches whichever node GeneralSettingsRomRootsItem
            // attaches it to.
            GeneralSettingsRomRootsItem(
                romRootFolders = romRootFolders,
                isScanning = isScanning,
                romRootActionsEnabled = romRootActionsEnabled,
                onAddRomRootFolder = onAddRomRootFolder,
                soundManager = soundManager,
                addRomRootFocusRequester = addRomRootFocusRequester,
                romRootGameCounts = romRootGameCounts,
                onRemoveRomRootFolder = onRemoveRomRootFolder,
            )
        }
    }
}
