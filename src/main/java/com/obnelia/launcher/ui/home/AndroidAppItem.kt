package com.obnelia.launcher.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.audio.SoundManager
import com.obnelia.launcher.domain.usecase.AndroidAppSelectionState

/**
 * One app of the app selection grid: a toggle tile that plays the selection sound before
 * reporting the click.
 */
@Composable
internal fun AndroidAppItem(
    app: AndroidAppSelectionState,
    onClick: () -> Unit,
    soundManager: SoundManager,
    isCompact: Boolean,
    modifier: Modifier = Modifier,
) {
    AndroidAppSelectionTile(
        app = app,
        compact = isCompact,
        enabled = true,
        onToggle = {
            soundManager.playSelectionSound()
            onClick()
        },
        modifier = modifier,
    )
}
