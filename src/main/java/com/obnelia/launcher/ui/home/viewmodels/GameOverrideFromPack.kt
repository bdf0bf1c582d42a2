package com.obnelia.launcher.ui.home.viewmodels

/**
 * Persist a per-game override with the overlay [entryId] of pack [packId],
 * applied through [applyGameOverride].
 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun GameOptionsViewModel.gameOverrideFromPack(
    romId: String,
    platformId: String,
    displayName: String,
    packId: String,
    entryId: String
): Result<Unit> = applyGameOverride {
    // displayName is not passed on; only the pack and entry ids are stored.
    applyGamePackOverlay(romId, platformId, packId, entryId)
}
