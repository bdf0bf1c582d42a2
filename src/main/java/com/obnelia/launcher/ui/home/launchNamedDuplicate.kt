package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.data.models.OverlaySaveRequest

/** Duplicates the current tuning under [name], closing the name prompt first and
 * recording any failure. */
internal suspend fun launchNamedDuplicate(
    duplicate: suspend (OverlaySaveRequest, String) -> Result<Unit>,
    buildSaveRequest: () -> OverlaySaveRequest,
    name: String,
    saveInProgress: MutableState<Boolean>,
    saveError: MutableState<Throwable?>,
    namePrompt: MutableState<OverlayNamePrompt?>,
) {
    saveInProgress.value = true
    saveError.value = null
    namePrompt.value = null
    // The save request is built only here, after the prompt closes. Success does not call any
    // exit, so the screen stays open.
    val result = duplicate(buildSaveRequest(), name)
    saveInProgress.value = false
    if (result.isFailure) saveError.value = result.exceptionOrNull()
}
