/*
 * Shows an ordered list of region codes as rows, each with its 1-based rank, a display name and
 * up/down arrow buttons that swap the row with its neighbour. RegionPriorityList keeps a local
 * copy of the order, keyed on the incoming list, so a new regions argument discards local changes.
 * Each swap replaces that copy and passes the whole new order to onReorder. RegionPriorityItem
 * draws one row and plays a navigation sound before forwarding a button press.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.repositories.ScreenScraperRegions
import com.obnelia.launcher.ui.modifiers.settingsCircleInteractiveFocus

@Composable
fun RegionPriorityList(
    regions: List<String>,
    onReorder: (List<String>) -> Unit,
    soundManager: SoundManager,
    modifier: Modifier = Modifier
) {
    // Local copy of the order, reset whenever a new regions list is passed in
    val reorderedList = remember(regions) { mutableStateOf(regions) }

    // Swaps the two entries rather than shifting a range; both indices must be in bounds, which
    // the canMoveUp/canMoveDown flags ensure by disabling buttons at the ends. For example, with
    // [A, B, C], moveItem(2, 1) gives [A, C, B]. It builds a new list so the state receives a
    // fresh value, and it updates local state before calling onReorder so the screen changes even
    // if the caller never passes the new order back.
    fun moveItem(fromIndex: Int, toIndex: Int) {
        val list = reorderedList.value.toMutableList()
        val item = list[fromIndex]
        list[fromIndex] = list[toIndex]
        list[toIndex] = item
        reorderedList.value = list
        onReorder(list)
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Reading the state here makes the column recompose after each swap. Each row's lambdas
        // capture the index from that pass.
        reorderedList.value.forEachIndexed { index, region ->
            val canMoveUp = index > 0
            // With a single region both flags are false. An empty list draws no rows.
            val canMoveDown = index < reorderedList.value.lastIndex
            
            RegionPriorityItem(
                region = region,
                index = index,
                canMoveUp = canMoveUp,
                canMoveDown = canMoveDown,
                onMoveUp = { moveItem(index, index - 1) },
                onMoveDown = { moveItem(index, index + 1) },
                soundManager = soundManager
            )
        }
    }
}

@Composable
private fun RegionPriorityItem(
    region: String,
    index: Int,
    canMoveUp: Boolean,
    canMoveDown: Boolean,
    onMoveUp: () -> Unit,
    onMoveDown: () -> Unit,
    soundManager: SoundManager
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 0.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Adds 1 so the first region shows as 1. The fixed width keeps names aligned whether
            // the rank has one or two digits.
            Text(
                text = "${index + 1}.",
                modifier = Modifier.width(32.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            Text(
                text = ScreenScraperRegions.getDisplayName(region),
                style = MaterialTheme.typography.bodyMedium
            )
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // While enabled is false the button ignores clicks, so neither the sound nor the swap
            // runs at the top row.
            IconButton(
                onClick = {
                    soundManager.playNavigationSound()
                    onMoveUp()
                },
                modifier = Modifier.settingsCircleInteractiveFocus(soundManager),
                enabled = canMoveUp
            ) {
                // The 0.38 alpha dims the arrow when the button is disabled, matching its enabled
                // flag.
                Icon(
                    imageVector = Icons.Default.ArrowUpward,
                    contentDescription = stringResource(R.string.move_region_up),
                    tint = if (canMoveUp) 
                        MaterialTheme.colorScheme.onSurface 
                    else 
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                )
            }
            IconButton(
                onClick = {
                    soundManager.playNavigationSound()
                    onMoveDown()
                },
                modifier = Modifier.settingsCircleInteractiveFocus(soundManager),
                enabled = canMoveDown
            ) {
                // Same tinting as the up arrow, driven by canMoveDown, so only the last row shows
                // a dimmed down arrow.
                Icon(
                    imageVector = Icons.Default.ArrowDownward,
                    contentDescription = stringResource(R.string.move_region_down),
                    tint = if (canMoveDown) 
                        MaterialTheme.colorScheme.onSurface 
                    else 
                        MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                )
            }
        }
    }
}
