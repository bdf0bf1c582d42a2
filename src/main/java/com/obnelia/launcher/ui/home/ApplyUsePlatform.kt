package com.obnelia.launcher.ui.home

/** Reverts to the platform default overlay. */
internal suspend fun applyUsePlatform(request: OverlayConfigRequest): Result<Unit> =
    request.onUsePlatformOverlay()
