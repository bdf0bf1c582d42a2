/*
 * Renders a lazy-list item in which the hidden-games content is drawn inside a PlatformCard, with
 * the view model, sound manager and hidden-games state passed straight through.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel

internal class EditPlatformItemContent(
    private val editPlatformViewModel: EditPlatformViewModel,
    private val soundManager: SoundManager,
    private val hiddenGames: State<List<RomEntry>>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        PlatformCard {
            // A new HiddenGamesItemContent is built on each recomposition and invoked with
            // whatever `this` refers to inside the card's content lambda.
            HiddenGamesItemContent(
                editPlatformViewModel = editPlatformViewModel,
                soundManager = soundManager,
                hiddenGames = hiddenGames,
            ).invoke(this)
        }
    }
}
