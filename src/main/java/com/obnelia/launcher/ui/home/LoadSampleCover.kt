package com.obnelia.launcher.ui.home

import androidx.compose.runtime.MutableState

/**
 * Loads the preview cover for [platformId] and stores it in [sampleCoverState]. Clears the
 * state to null if the loader returns null or blank.
 */
internal suspend fun loadSampleCover(
    request: OverlayConfigRequest,
    platformId: String,
    sampleCoverState: MutableState<String?>,
) {
    // The state is written only after the suspend call returns, so the old cover stays visible
    // while loading.
    sampleCoverState.value = request.onLoadPreviewCover(platformId).orEmpty().ifBlank { null }
}
