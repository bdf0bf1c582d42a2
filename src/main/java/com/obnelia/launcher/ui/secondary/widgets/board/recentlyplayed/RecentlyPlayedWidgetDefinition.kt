/*
 * Defines a board widget that renders RecentlyPlayedWidgetManager's uiState and asks the manager
 * to refresh each time the widget enters composition. The refreshed data reaches the widget only
 * through that collected flow, not through refresh's return value.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.recentlyplayed

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import com.obnelia.launcher.R
import com.obnelia.launcher.managers.RecentlyPlayedWidgetManager
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetDefinition
import javax.inject.Inject

class RecentlyPlayedWidgetDefinition @Inject constructor(
    private val manager: RecentlyPlayedWidgetManager,
) : BoardWidgetDefinition {
    override val id: String = "recently_played_widget"
    override val displayNameResId: Int = R.string.recently_played_widget_title
    override val descriptionResId: Int = R.string.recently_played_widget_picker_description
    override val supportedSizes: Set<ExternalWidgetBoardSlotSize> = ExternalWidgetBoardSlotSize.entries.toSet()

    /**
     * Fills the whole board area when it is the only widget on the board.
     */
    override val fillsBoardWhenSingle: Boolean = true

    @Composable
    override fun Content(slotSize: ExternalWidgetBoardSlotSize, modifier: Modifier) {
        // This is collected before the refresh effect starts, so the first frame shows whatever
        // state the manager already holds.
        val state by manager.uiState.collectAsState()

        // Keying on Unit runs refresh once per entry into composition, not on each recomposition.
        // The effect's coroutine is cancelled when the widget leaves composition.
        androidx.compose.runtime.LaunchedEffect(Unit) {
            manager.refresh()
        }

        // No manager callbacks are passed here, unlike the now-playing widget.
        RecentlyPlayedWidget(
            uiState = state,
            slotSize = slotSize,
            modifier = modifier.fillMaxSize(),
        )
    }
}
