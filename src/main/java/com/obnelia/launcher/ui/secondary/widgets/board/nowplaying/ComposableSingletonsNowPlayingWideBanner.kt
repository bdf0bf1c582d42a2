/*
 * Holds two ready-made icon composables for a now-playing banner's skip-previous and skip-next
 * controls. Each is sized to BannerSkipIconSize, tinted with the theme's onSurface colour, and
 * carries a localized content description.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.nowplaying

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obnelia.launcher.R

internal object ComposableSingletonsNowPlayingWideBanner {
    @JvmField
    val lambda1: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.SkipPrevious,
            contentDescription = stringResource(R.string.now_playing_skip_previous_content_description),
            modifier = Modifier.size(BannerSkipIconSize),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }

    /**
     * Same as lambda1 but for skip-next, with its own content description.
     */
    @JvmField
    val lambda2: @Composable (() -> Unit) = {
        Icon(
            imageVector = Icons.Filled.SkipNext,
            contentDescription = stringResource(R.string.now_playing_skip_next_content_description),
            modifier = Modifier.size(BannerSkipIconSize),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
