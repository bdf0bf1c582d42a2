/*
 * Enumerates three presentation variants, with no data or behavior attached to any of them.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.systemstats

enum class SystemStatsWidgetPresentation {
    GridCell,
    WideBanner,
    FullPanel,
}
