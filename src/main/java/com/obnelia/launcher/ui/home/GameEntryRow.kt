/*
 * Renders a single game entry as a composable object. The class captures the entry, its list
 * position, the move flags and the callbacks when it is constructed, and invoke() lays them out
 * each time it is composed. Text comes straight from the RomEntry and the platform-name map. The
 * three buttons only report back through the callbacks, with the captured index or entry, so any
 * reordering or removal happens in the caller. A stale index would be passed unless the row is
 * rebuilt after the list changes.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.modifiers.soundFocus

// One row of the collection's game list: title, platform and file name, plus move/remove buttons.
internal class GameEntryRow(
    private val game: RomEntry,
    private val platformDisplayNames: Map<String, String>,
    private val soundManager: SoundManager,
    private val onMoveGameUp: (Int) -> Unit,
    private val index: Int,
    private val canMoveUp: Boolean,
    private val onMoveGameDown: (Int) -> Unit,
    private val canMoveDown: Boolean,
    private val onRemoveGame: (RomEntry) -> Unit
) : @Composable() (() -> Unit) {
    @Composable
    override fun invoke() {
        // SpaceBetween keeps the button group at the right edge, while the text column takes the
        // rest of the width.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) limits the column to the width the buttons leave, so long texts get
            // ellipsized instead of pushing the buttons out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only null falls back to displayName, so an empty custom name still overrides
                    // it and shows blank.
                    Text(
                        text = game.customName ?: game.displayName,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.titleSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    // A platformId missing from the map is shown as the raw id instead of a
                    // display name.
                    Text(
                        text = platformDisplayNames[game.platformId] ?: game.platformId,
                        modifier = Modifier.padding(start = 8.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                Text(
                    text = game.fileName,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Passes the captured index, not the entry; with canMoveUp false the button is
                // disabled and the callback is never called.
                IconButton(
                    onClick = { onMoveGameUp.invoke(index) },
                    modifier = Modifier.soundFocus(soundManager),
                    enabled = canMoveUp,
                    content = { Icon(Icons.Default.KeyboardArrowUp, contentDescription = null) }
                )
                // Mirrors the up button, gated by canMoveDown; the caller decides what index moves
                // to.
                IconButton(
                    onClick = { onMoveGameDown.invoke(index) },
                    modifier = Modifier.soundFocus(soundManager),
                    enabled = canMoveDown,
                    content = { Icon(Icons.Default.KeyboardArrowDown, contentDescription = null) }
                )
                // Removal has no enabled flag, so it is always clickable, and it hands over the
                // entry itself rather than its index.
                IconButton(
                    onClick = { onRemoveGame.invoke(game) },
                    modifier = Modifier.soundFocus(soundManager),
                    content = collectionGameRemoveIcon(game)
                )
            }
        }
    }
}
