/*
 * Bundles a game tile with two indexes, one selected and one preview.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.GameTile

data class RemovedCollectionGame(
    val tile: GameTile,
    val selectedIndex: Int,
    val previewIndex: Int,
)
