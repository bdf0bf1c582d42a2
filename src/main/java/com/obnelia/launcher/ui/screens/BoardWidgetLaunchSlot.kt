/*
 * Renders the external widget board page in a slot and makes the board widget launch host
 * available to everything composed inside it. The host, board config, widget host manager,
 * registry and edit callbacks are all fixed at construction. Calling the instance composes the
 * page.
 */
package com.obnelia.launcher.ui.screens

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier

import com.obnelia.launcher.managers.ExternalAppWidgetHostManager
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardConfig
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardPage
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetSlotId
import com.obnelia.launcher.ui.secondary.widgets.WidgetBoardSlotAssignment
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetLaunchHost
import com.obnelia.launcher.ui.secondary.widgets.board.BoardWidgetRegistry
import com.obnelia.launcher.ui.secondary.widgets.board.LocalBoardWidgetLaunchHost

/** External widget board page, with the board widget launch host provided to its content. */
@Suppress("FunctionName")
internal class BoardWidgetLaunchSlot(
    private val boardWidgetLaunchHost: BoardWidgetLaunchHost,
    private val externalWidgetBoardConfig: ExternalWidgetBoardConfig,
    private val externalAppWidgetHostManager: ExternalAppWidgetHostManager?,
    private val boardWidgetRegistry: BoardWidgetRegistry?,
    private val onReorderExternalWidgets: (List<WidgetBoardSlotAssignment>) -> Unit,
    private val onDeleteExternalWidget: (ExternalWidgetSlotId) -> Unit,
    private val onReconfigureExternalWidget: (ExternalWidgetSlotId) -> Unit,
) {
    /**
     * Takes no focus flag. The page is the same whether or not the slot is focused.
     */
    @Composable
    operator fun invoke() {
        // Supplies the host through LocalBoardWidgetLaunchHost, so composables nested anywhere
        // under the page can read it without it being passed as a parameter. It is visible only
        // inside this block.
        CompositionLocalProvider(
            LocalBoardWidgetLaunchHost provides boardWidgetLaunchHost,
        ) {
            // The page fills the slot. Reorder gets the full list of slot assignments, while
            // delete and reconfigure get a single ExternalWidgetSlotId. All three are forwarded
            // unchanged.
            ExternalWidgetBoardPage(
                config = externalWidgetBoardConfig,
                externalAppWidgetHostManager = externalAppWidgetHostManager,
                boardWidgetRegistry = boardWidgetRegistry,
                onReorderExternalWidgets = onReorderExternalWidgets,
                onDeleteExternalWidget = onDeleteExternalWidget,
                onReconfigureExternalWidget = onReconfigureExternalWidget,
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}
