/*
 * Defines a board widget that renders NowPlayingManager's playback state and sends the widget's
 * play/pause and skip buttons back to that manager. Content collects the manager's uiState, so
 * each new state recomposes the widget at the slot size it was placed in.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.nowplaying

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.obnelia.launcher.R
import com.obnelia.launcher.services.NowPlayingManager
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetDefinition
import javax.inject.Inject

class NowPlayingWidgetDefinition @Inject constructor(
    private val nowPlayingManager: NowPlayingManager,
) : BoardWidgetDefinition {
    override val id: String = "now_playing_widget"
    override val displayNameResId: Int = R.string.now_playing_widget_title
    override val descriptionResId: Int = R.string.now_playing_widget_picker_description
    /**
     * Every slot size the enum defines is offered, so a new enum entry becomes available here
     * without further changes.
     */
    override val supportedSizes: Set<ExternalWidgetBoardSlotSize> = ExternalWidgetBoardSlotSize.entries.toSet()

    @Composable
    override fun Content(slotSize: ExternalWidgetBoardSlotSize, modifier: Modifier) {
        // collectAsState reads the StateFlow's current value on first composition, then recomposes
        // on each later emission while Content is composed.
        val state by nowPlayingManager.uiState.collectAsState()
        NowPlayingWidget(
            uiState = state,
            slotSize = slotSize,
            onPlayPause = nowPlayingManager::togglePlayPause,
            onSkipNext = nowPlayingManager::skipNext,
            onSkipPrevious = nowPlayingManager::skipPrevious,
            modifier = modifier.fillMaxSize(),
        )
    }
}
