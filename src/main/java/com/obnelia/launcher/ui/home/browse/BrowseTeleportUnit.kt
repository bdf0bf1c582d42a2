package com.obnelia.launcher.ui.home.browse

/**
 * How a paging step sizes its teleport: in library entries ([Items]) or in grid rows ([Rows]).
 */
enum class BrowseTeleportUnit { Items, Rows }
