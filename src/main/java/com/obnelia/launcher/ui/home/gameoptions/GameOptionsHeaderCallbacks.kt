package com.obnelia.launcher.ui.home.gameoptions

import com.obnelia.launcher.data.models.DisplayPreference
import com.obnelia.launcher.ui.home.EmulatorOption

/** Header events: favorite and hide toggles, emulator and display choice. */
interface GameOptionsHeaderCallbacks {
    val onToggleFavorite: (String, String) -> Unit
    val onHideGame: () -> Unit
    val onSelectEmulator: (EmulatorOption) -> Unit
    val onSetDisplayPreference: (DisplayPreference) -> Unit
}
