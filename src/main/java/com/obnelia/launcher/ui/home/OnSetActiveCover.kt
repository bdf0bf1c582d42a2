/*
 * Adapts a GameActions receiver to a (GameMedia) -> Unit callback that hands each media item to
 * onSetActiveCover.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.data.entities.GameMedia
import com.obnelia.launcher.ui.home.actions.GameActions

class OnSetActiveCover(
    private val receiver: GameActions,
) : (GameMedia) -> Unit {
    override fun invoke(media: GameMedia) {
        receiver.onSetActiveCover(media)
    }
}
