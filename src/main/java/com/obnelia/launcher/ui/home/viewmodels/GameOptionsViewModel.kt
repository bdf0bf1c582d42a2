package com.obnelia.launcher.ui.home.viewmodels

import androidx.lifecycle.ViewModel
import com.obnelia.launcher.data.repository.PlatformRepository
import com.obnelia.launcher.data.themes.ThemeRepository
import com.obnelia.launcher.ui.home.gameoptions.GameOptionsUiState
import kotlinx.coroutines.flow.MutableStateFlow

class GameOptionsViewModel(
    internal val platformRepository: PlatformRepository,
    internal val themeRepository: ThemeRepository
) : ViewModel() {

    /**
     * Null while no game's options are loaded; openOverlayPicker then drops its request.
     */
    internal val _gameOptionsState = MutableStateFlow<GameOptionsUiState?>(null)

}
