package com.obnelia.launcher.ui.secondary

import com.obnelia.launcher.ui.secondary.widgets.SecondaryWidget

/**
 * Data class representing the configuration of one paginated screen.
 */
data class ScreenConfig(
    val widgets: List<SecondaryWidget>,
    val currentPageIndex: Int = 0,
) {
    /**
     * Converts the widgets to their IDs
     */
    fun toWidgetIds(): List<String> = widgets.map { it.id }

    /**
     * Unknown IDs are dropped, so toWidgetIds() may return fewer IDs than were given;
     * currentPageIndex is not checked against the widget count.
     */
    companion object {
        /**
         * Creates a ScreenConfig from widget IDs, skipping unknown IDs
         */
        fun fromWidgetIds(
            ids: List<String>,
            currentPageIndex: Int = 0,
        ): ScreenConfig =
            ScreenConfig(
                widgets = ids.mapNotNull { SecondaryWidget.fromId(it) },
                currentPageIndex = currentPageIndex,
            )
    }
}
