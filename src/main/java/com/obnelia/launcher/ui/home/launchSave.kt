package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState
import com.obnelia.launcher.data.models.OverlaySaveRequest

/** Saves the current tuning through [saver], exiting only on success (a failed save keeps
 * the screen open so the error stays visible). */
internal suspend fun launchSave(
    saver: suspend (OverlaySaveRequest) -> Result<Unit>,
    buildSaveRequest: () -> OverlaySaveRequest,
    exitAfterSave: () -> Unit,
    saveInProgress: MutableState<Boolean>,
    saveError: MutableState<Throwable?>,
) {
    saveInProgress.value = true
    // Clearing the earlier error first keeps a stale failure from showing while this attempt runs.
    saveError.value = null
    val result = saver(buildSaveRequest())
    saveInProgress.value = false
    if (result.isSuccess) exitAfterSave() else saveError.value = result.exceptionOrNull()
}
