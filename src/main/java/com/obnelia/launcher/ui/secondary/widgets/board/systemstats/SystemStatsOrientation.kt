/*
 * Axis, row or column, along which the widget arranges metric or storage items.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.systemstats

enum class SystemStatsOrientation {
    Row,
    Column
}
