/*
 * Connects the hidden-games list state and the edit view model to HiddenGamesSection inside a
 * column. Reading hiddenGames.value during composition redraws the section whenever the list
 * changes. Unhiding a game is handed to the view model's unhideGame.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel

internal class HiddenGamesItemContent(
    private val editPlatformViewModel: EditPlatformViewModel,
    private val soundManager: SoundManager?,
    private val hiddenGames: State<List<RomEntry>>,
) {
    @Composable
    fun invoke(item: ColumnScope) {
        HiddenGamesSection(
            hiddenGames = hiddenGames.value,
            onUnhide = remember(editPlatformViewModel) {
                { game: RomEntry -> editPlatformViewModel.unhideGame(game) }
            },
            soundManager = soundManager,
        )
    }

}
