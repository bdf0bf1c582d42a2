/*
 * Adapts RetroAchievementsOverlayActions.onOpenGameAchievements into a one-argument function of
 * GameTile and passes the tile straight through.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions
import kotlin.jvm.internal.FunctionReferenceImpl

private class OnOpenGameAchievementsReference(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    RetroAchievementsOverlayActions::class.java,
    "onOpenGameAchievements",
    "onOpenGameAchievements(Lcom/obnelia/launcher/ui/home/GameTile;)V",
    0
), (GameTile) -> Any? {
    /**
     * The target returns Unit, which satisfies the Any? result, and a receiver of any other type
     * fails the cast on each call.
     */
    override fun invoke(p1: GameTile) {
        (receiver as RetroAchievementsOverlayActions).onOpenGameAchievements(p1)
    }
}
