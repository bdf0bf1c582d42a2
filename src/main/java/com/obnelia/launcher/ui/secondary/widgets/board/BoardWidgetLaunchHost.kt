/*
 * Supplies board game widgets with a launch callback and the id of the game now animating, through
 * a static composition local. The remembered host is rebuilt only when the animating id changes,
 * and its callback reads the latest suspend and disable flags and the latest caller callback
 * through updated state, so changing those doesn't replace the host.
 */
package com.obnelia.launcher.ui.secondary.widgets.board

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Rect
import com.obnelia.launcher.ui.home.GameTile

class BoardWidgetLaunchHost(
    val animatingGameId: String? = null,
    val requestLaunch: (GameTile, Rect?) -> Unit = { _, _ -> },
)

/**
 * Without a provider, widgets see no animating game and every launch request does nothing.
 */
val LocalBoardWidgetLaunchHost = staticCompositionLocalOf { BoardWidgetLaunchHost() }

/**
 * Builds the launch host for the board's game widgets.
 * Launch requests are dropped while [isSuspended] or [isDisabled] is true.
 */
@Composable
fun rememberBoardWidgetLaunchHost(
    animatingGameId: String?,
    isSuspended: Boolean = false,
    isDisabled: Boolean = false,
    onRequestLaunch: (GameTile, Rect?) -> Unit,
): BoardWidgetLaunchHost {
    val suppressed = isSuspended || isDisabled
    val currentSuppressed by rememberUpdatedState(suppressed)
    val currentOnRequestLaunch by rememberUpdatedState(onRequestLaunch)
    return remember(animatingGameId) {
        BoardWidgetLaunchHost(
            animatingGameId = animatingGameId,
            requestLaunch = { game, sourceBounds ->
                if (!currentSuppressed) {
                    currentOnRequestLaunch(game, sourceBounds)
                }
            },
        )
    }
}
