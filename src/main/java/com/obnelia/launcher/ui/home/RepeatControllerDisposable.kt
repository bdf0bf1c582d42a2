/*
 * Calls reset on the held BrowseRepeatController whenever its DisposableEffect is disposed,
 * including when changed keys restart the effect.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult
import com.obnelia.launcher.ui.home.browse.BrowseRepeatController

class RepeatControllerDisposable(
    private val repeatController: BrowseRepeatController,
) : DisposableEffectResult {
    override fun dispose() {
        repeatController.reset()
    }
}
