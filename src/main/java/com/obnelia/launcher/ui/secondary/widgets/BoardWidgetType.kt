package com.obnelia.launcher.ui.secondary.widgets

/**
 * Built-in board widgets. The id is the key of the widget's definition in the board widget
 * registry and the value stored for a slot.
 */
enum class BoardWidgetType(val id: String) {
    RecentlyPlayedWidget("recently_played_widget"),
    NowPlayingWidget("now_playing_widget"),
    SystemStatsWidget("system_stats_widget");

    companion object {
        /** Null for an id no entry has. */
        fun fromId(id: String): BoardWidgetType? = entries.firstOrNull { it.id == id }
    }
}
