/*
 * Adapts a GameActions receiver to a two-argument callback, passing the key string and picker type
 * unchanged to onSetFavoriteMedia.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType

class OnSetFavoriteMedia(
    private val receiver: GameActions,
) : (String, MediaPickerType) -> Unit {
    override fun invoke(key: String, type: MediaPickerType) {
        receiver.onSetFavoriteMedia(key, type)
    }
}
