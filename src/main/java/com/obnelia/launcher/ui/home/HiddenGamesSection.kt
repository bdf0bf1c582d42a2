package com.obnelia.launcher.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obnelia.launcher.R
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.data.entities.RomEntry
import com.obnelia.launcher.ui.modifiers.soundFocus

/**
 * Lists a platform's hidden games, each with a button that unhides it. Nothing is shown while no
 * game is hidden.
 */
@Composable
internal fun HiddenGamesSection(
    hiddenGames: List<RomEntry>,
    onUnhide: (RomEntry) -> Unit,
    soundManager: SoundManager?,
    modifier: Modifier = Modifier,
) {
    if (hiddenGames.isEmpty()) return
    val buttonModifier = if (soundManager != null) Modifier.soundFocus(soundManager) else Modifier
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = stringResource(R.string.platform_hidden_count, hiddenGames.size),
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.titleSmall,
        )
        hiddenGames.forEach { game ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = game.customName ?: game.displayName,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                TextButton(
                    onClick = { onUnhide(game) },
                    modifier = buttonModifier,
                ) {
                    Text(stringResource(R.string.unhide_game))
                }
            }
        }
    }
}
