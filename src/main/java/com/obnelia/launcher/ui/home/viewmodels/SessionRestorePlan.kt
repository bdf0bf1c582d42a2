/*
 * Groups the browsing position, game and collection lists, platform ids and dual-screen action of
 * a restored session into one value whose fields are all read-only.
 */
package com.obnelia.launcher.ui.home.viewmodels

import com.obnelia.launcher.ui.home.BrowsingLevel
import com.obnelia.launcher.ui.home.GameTile

/**
 * Being a data class, two plans with equal fields compare equal, and copy can change single
 * fields.
 */
internal data class SessionRestorePlan(
    val browsingLevel: BrowsingLevel,
    val browsingPlatformId: String?,
    val activePlatformId: String?,
    val clampedActiveGameIndex: Int,
    val games: List<GameTile>,
    val currentPlatformId: String?,
    val totalGameCount: Int,
    val shouldSeedCache: Boolean,
    val collectionId: String?,
    val collectionGames: List<GameTile>,
    val dualScreenPlatformId: String?,
    val platformInfoSyncId: String?,
    val musicFocusInputPlatformId: String?,
    val dualScreenGameAction: RehydrateDualScreenGameAction,
    val refreshBackgroundMedia: Boolean
)
