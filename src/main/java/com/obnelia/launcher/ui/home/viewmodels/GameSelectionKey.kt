package com.obnelia.launcher.ui.home.viewmodels

/**
 * A comparison-friendly identity for a game: its ROM id plus an optional platform id.
 * `equals`/`hashCode` are supplied by the data class.
 */
data class GameSelectionKey(
    val romId: String,
    val platformId: String?
)
