/*
 * Builds the close-icon content for removing a game from a collection, with a screen-reader label
 * that names the game.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R
import com.obnelia.launcher.data.entities.RomEntry

internal fun collectionGameRemoveIcon(
    game: RomEntry,
): @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = stringResource(
            R.string.settings_collection_remove_game_cd,
            game.customName ?: game.displayName,
        ),
    )
}
