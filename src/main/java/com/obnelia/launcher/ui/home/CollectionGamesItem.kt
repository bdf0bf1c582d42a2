/*
 * Draws one row of the collection's game list inside a lazy list by wrapping a GameEntryRow in a
 * lightly raised surface and deciding which move buttons are enabled.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomEntry

private class CollectionGamesItem(
    private val items: List<RomEntry>,
    private val games: List<RomEntry>,
    private val platformDisplayNames: Map<String, String>,
    private val soundManager: SoundManager,
    private val onMoveGameUp: (Int) -> Unit,
    private val onMoveGameDown: (Int) -> Unit,
    private val onRemoveGame: (RomEntry) -> Unit
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val game = items[index]
        val lastIndex = games.lastIndex
        // Index 0 is the top row, so it cannot move up.
        val canMoveUp = index > 0
        // The lower limit comes from games rather than items; with 5 games, index 4 cannot move
        // down but index 3 can.
        val canMoveDown = index < lastIndex
        Surface(
            shape = MaterialTheme.shapes.medium,
            tonalElevation = 1.dp
        ) {
            // GameEntryRow is built and then invoked with () to emit its content.
            GameEntryRow(
                game = game,
                platformDisplayNames = platformDisplayNames,
                soundManager = soundManager,
                onMoveGameUp = onMoveGameUp,
                index = index,
                canMoveUp = canMoveUp,
                onMoveGameDown = onMoveGameDown,
                canMoveDown = canMoveDown,
                onRemoveGame = onRemoveGame
            )()
        }
    }
}
