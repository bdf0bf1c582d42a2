package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

/** Applies an overlay tile—stale success/failure from a replaced tap must not mutate UI. */
internal suspend fun applyPickerSelection(
    op: suspend () -> Result<Unit>,
    token: Int,
    previous: PickerActive?,
    applyFailedMessage: String,
    applyToken: MutableState<Int>,
    active: MutableState<PickerActive?>,
    errorMessage: MutableState<String?>,
) {
    val result = op()
    // A newer tap changed the token, so this stale result must not touch the UI.
    if (applyToken.value != token) return
    result.onFailure {
        // On failure, the selection rolls back to the tile active before this tap.
        active.value = previous
        errorMessage.value = applyFailedMessage
    }
}
