/*
 * Draws the icon and label inside a row-based button for background music, reading only the game's
 * backgroundMusicUri from the given state.
 */
package com.obnelia.launcher.ui.home.gameoptions

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.obnelia.launcher.R

// Content of the background music button: the label depends on whether a track is already set
@Composable
internal fun RowScope.AudioMusicButtonContent(
    state: GameOptionsUiState
) {
    // A null contentDescription marks the icon as decorative, so screen readers announce only the
    // label.
    Icon(
        imageVector = Icons.Default.LibraryMusic,
        contentDescription = null,
        modifier = Modifier.size(dimensionResource(id = R.dimen.collection_icon_size))
    )
    // Start padding keeps the label clear of the icon placed just before it in the row.
    Text(
        text = if (state.game.backgroundMusicUri == null) {
            // A null URI means no track is chosen yet.
            stringResource(id = R.string.settings_audio_music_select)
        } else {
            // Any non-null URI counts as set; it is not validated here.
            stringResource(id = R.string.settings_audio_music_change)
        },
        modifier = Modifier.padding(start = dimensionResource(id = R.dimen.game_options_spacing_xs))
    )
}
