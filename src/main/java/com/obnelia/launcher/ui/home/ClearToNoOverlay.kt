package com.obnelia.launcher.ui.home

/** Clears overlay for the target platform. */
internal suspend fun clearToNoOverlay(
    request: OverlayConfigRequest,
    platformId: String,
): Result<Unit> = request.onSelectNoOverlay(platformId)
