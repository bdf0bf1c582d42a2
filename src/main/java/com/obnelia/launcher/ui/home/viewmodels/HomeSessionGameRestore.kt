package com.obnelia.launcher.ui.home.viewmodels

/**
 * Installs game-owned cache state produced by the consumed session restore plan.
 */
internal fun restoreSessionGameCaches(
    plan: SessionRestorePlan,
    games: GameListModule,
    achievements: RaProgressEngine
) {
    val platformId = plan.currentPlatformId
    // Seed only when the plan asks for it and names a platform; achievements refresh after
    // seeding.
    if (plan.shouldSeedCache && platformId != null) {
        games.seedGamesSnapshot(platformId, plan.games, plan.totalGameCount)
        achievements.refreshForPlatform(platformId)
    }
}
