/*
 * Wraps a remove callback and one captured game as a no-argument action that removes that game.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.RomEntry

private class CollectionGameRemoveAction(
    private val onRemoveGame: (RomEntry) -> Unit,
    private val game: RomEntry,
) : Function0<Unit> {
    override fun invoke() = onRemoveGame(game)
}
