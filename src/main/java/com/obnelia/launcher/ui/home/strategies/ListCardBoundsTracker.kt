package com.obnelia.launcher.ui.home.strategies

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import com.obnelia.launcher.ui.util.unclippedBoundsInRoot
import java.util.HashMap

/**
 * Records each laid-out card's coordinates and resolves the live, unclipped root-space rect the cover flip
 * uses as its source.
 */
internal class ListCardBoundsTracker {

    private val cardCoordinates = HashMap<String, LayoutCoordinates>()

    /** Whether this tracker may supply the cover-flip source. */
    var canSourceFlip = false

    /** Record (or refresh) a card's coordinates. Prunes detached coordinates once too many are tracked. */
    fun record(gameId: String, coordinates: LayoutCoordinates) {
        // Pruning runs only past the cap and drops only detached entries, so while every card
        // stays attached the map keeps growing beyond 128.
        if (cardCoordinates.size > MAX_TRACKED_CARD_COORDINATES) {
            cardCoordinates.entries.removeAll { (_, tracked) -> !tracked.isAttached }
        }
        // Stored after the prune, so the card being recorded is never removed by it. There is one
        // entry per game id, and the newest coordinates win.
        cardCoordinates[gameId] = coordinates
    }

    /** Live, unclipped root-space rect for a tracked card, or null when absent/detached. */
    fun boundsFor(gameId: String?): Rect? =
        gameId
            ?.let { cardCoordinates[it] }
            ?.takeIf { it.isAttached }
            ?.let { coordinates -> coordinates.unclippedBoundsInRoot() }

    /** The live source rect for the cover-flip animation, or null when this tracker may not act as the source. */
    fun flipSourceBoundsFor(gameId: String?): Rect? =
        if (canSourceFlip) boundsFor(gameId) else null

    private companion object {
        /** Cap on tracked card coordinates before detached entries are pruned. */
        const val MAX_TRACKED_CARD_COORDINATES = 128
    }
}
