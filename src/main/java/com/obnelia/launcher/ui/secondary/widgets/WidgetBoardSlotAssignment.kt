package com.obnelia.launcher.ui.secondary.widgets

/**
 * What a widget board slot holds: a hosted Android app widget or one of the built-in board
 * widgets.
 */
sealed interface WidgetBoardSlotAssignment {
    /** A bound app widget; the provider fields are kept so the binding can be shown and restored. */
    data class ExternalAppWidget(
        val appWidgetId: Int,
        val providerPackageName: String,
        val providerClassName: String,
        val providerLabel: String,
    ) : WidgetBoardSlotAssignment

    data class BoardWidget(
        val widgetType: BoardWidgetType,
    ) : WidgetBoardSlotAssignment
}
