/*
 * Adapts a GameActions receiver to a (MediaPickerType) -> Unit callback, passing each picker type
 * straight to onSelectMediaFromGallery.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions
import com.obnelia.launcher.ui.home.gameoptions.MediaPickerType

class OnSelectMediaFromGallery(
    private val receiver: GameActions,
) : (MediaPickerType) -> Unit {
    override fun invoke(type: MediaPickerType) {
        receiver.onSelectMediaFromGallery(type)
    }
}
