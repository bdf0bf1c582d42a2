package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.data.models.OverlaySaveRequest

/** Creates a library overlay named [name] from [req], closing the name prompt first and
 * exiting only on success. */
internal suspend fun launchNamedCreate(
    create: suspend (OverlaySaveRequest, String) -> Result<Unit>,
    req: OverlaySaveRequest,
    name: String,
    exitAfterSave: () -> Unit,
    saveInProgress: MutableState<Boolean>,
    saveError: MutableState<Throwable?>,
    namePrompt: MutableState<OverlayNamePrompt?>,
) {
    saveInProgress.value = true
    saveError.value = null
    // The prompt is cleared before the suspending call, so it stays closed on both success and
    // failure. A failure only sets saveError.
    namePrompt.value = null
    val result = create(req, name)
    saveInProgress.value = false
    if (result.isSuccess) exitAfterSave() else saveError.value = result.exceptionOrNull()
}
