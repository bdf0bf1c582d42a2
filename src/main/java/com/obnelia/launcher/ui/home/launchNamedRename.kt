package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

/** Renames the overlay to [name], closing the name prompt first and recording any failure. */
internal suspend fun launchNamedRename(
    rename: suspend (String) -> Result<Unit>,
    name: String,
    saveInProgress: MutableState<Boolean>,
    saveError: MutableState<Throwable?>,
    namePrompt: MutableState<OverlayNamePrompt?>,
) {
    saveInProgress.value = true
    saveError.value = null
    namePrompt.value = null
    val result = rename(name)
    // The busy flag is cleared before the result is checked, so it resets on both outcomes.
    saveInProgress.value = false
    if (result.isFailure) saveError.value = result.exceptionOrNull()
}
