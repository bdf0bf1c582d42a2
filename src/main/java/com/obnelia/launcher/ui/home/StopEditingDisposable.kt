/*
 * Calls stopEditing on the view model when a DisposableEffect returning this result leaves
 * composition or restarts.
 */
package com.obnelia.launcher.ui.home

import androidx.compose.runtime.DisposableEffectResult

import com.obnelia.launcher.ui.home.viewmodels.EditPlatformViewModel

internal class StopEditingDisposable(
    private val editPlatformViewModel: EditPlatformViewModel,
) : DisposableEffectResult {
    override fun dispose() {
        editPlatformViewModel.stopEditing()
    }
}
