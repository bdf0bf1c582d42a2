/*
 * Registers the stats widget on the board for every slot size and draws it from the manager's
 * state. Content collects the manager's uiState as Compose state, so each new value recomposes the
 * widget. It also asks the manager to refresh when the widget first enters composition.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.systemstats

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier

import com.obnelia.launcher.R
import com.obnelia.launcher.managers.SystemStatsWidgetManager
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize
import com.obnelia.launcher.ui.secondary.widgets.SystemStatsWidget
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetDefinition

import javax.inject.Inject

class SystemStatsWidgetDefinition @Inject constructor(
    private val systemStatsWidgetManager: SystemStatsWidgetManager
) : BoardWidgetDefinition {
    override val id: String = "system_stats_widget"
    override val displayNameResId: Int = R.string.system_stats_widget_title
    override val descriptionResId: Int = R.string.system_stats_widget_picker_description
    /**
     * Every slot size is offered, and the layout builder adapts the widget to each one.
     */
    override val supportedSizes: Set<ExternalWidgetBoardSlotSize> =
        ExternalWidgetBoardSlotSize.entries.toSet()

    @Composable
    override fun Content(
        slotSize: ExternalWidgetBoardSlotSize,
        modifier: Modifier
    ) {
        val uiState by systemStatsWidgetManager.uiState.collectAsState()
        // Because it is keyed on the manager, refresh runs once per entry into composition rather
        // than on each recomposition, and runs again only if the manager instance changes.
        LaunchedEffect(systemStatsWidgetManager) {
            systemStatsWidgetManager.refresh()
        }

        SystemStatsWidget(
            uiState = uiState,
            slotSize = slotSize,
            modifier = modifier.fillMaxSize()
        )
    }
}
