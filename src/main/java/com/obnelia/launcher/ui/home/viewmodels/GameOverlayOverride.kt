package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.domain.theme.OverlaySelection

/**
 * The stored per-game overlay override for [romId], as an
 * [OverlaySelection]. Reads the injected [themeRepository] via
 * [gameOverlayOverrideFor].
 */
internal suspend fun GameOptionsViewModel.gameOverlayOverride(
    romId: String,
    platformId: String
): OverlaySelection? = themeRepository.gameOverlayOverrideFor(romId, platformId)
