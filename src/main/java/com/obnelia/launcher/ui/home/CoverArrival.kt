/*
 * Pairs a game tile with an aspect ratio for its cover.
 */
package com.obnelia.launcher.ui.home

data class CoverArrival(val game: GameTile, val coverAspectRatio: Float)
