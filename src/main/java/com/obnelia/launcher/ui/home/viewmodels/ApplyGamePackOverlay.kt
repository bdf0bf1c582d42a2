package com.obnelia.launcher.ui.home.viewmodels

/**
 * Persist a per-game pack overlay override. Delegates to the repository's
 * [setGamePackOverlay]; callers wrap this in [applyGameOverride].
 */
internal suspend fun GameOptionsViewModel.applyGamePackOverlay(
    romId: String,
    platformId: String,
    packId: String,
    entryId: String
) = themeRepository.setGamePackOverlay(romId, platformId, packId, entryId)
