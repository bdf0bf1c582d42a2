package com.obnelia.launcher.ui.secondary.widgets.board

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obnelia.launcher.ui.secondary.widgets.ExternalWidgetBoardSlotSize

/** Built-in widget rendered directly in a widget board slot, as opposed to a hosted app widget. */
interface BoardWidgetDefinition {
    val id: String
    @get:StringRes val displayNameResId: Int
    @get:StringRes val descriptionResId: Int
    val supportedSizes: Set<ExternalWidgetBoardSlotSize>
    /**
     * When true, this widget's content may occupy the entire board as a single-slot layout.
     * Defaults to false.
     */
    val fillsBoardWhenSingle: Boolean get() = false
    /**
     * Called with the size the board layout assigned to this slot, for example FullBoard when it
     * is the only configured slot.
     */
    @Composable
    fun Content(slotSize: ExternalWidgetBoardSlotSize, modifier: Modifier)
}
