/*
 * Size steps, smallest to largest, that select text styles and spacing in the stats widget.
 */
package com.obnelia.launcher.ui.secondary.widgets.board.systemstats

enum class SystemStatsDensity {
    Tiny,
    Compact,
    Regular
}
