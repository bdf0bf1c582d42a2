/*
 * Suspending callback that passes its string to fetchRandomGameTile on the activity's current
 * homeViewModel and returns the nullable tile it gets back.
 */
package com.obnelia.launcher

import com.obnelia.launcher.ui.home.GameTile

class FetchRandomGameTileLambda(
    private val activity: SecondaryDisplayActivity,
) : suspend (String) -> GameTile? {
    override suspend fun invoke(p1: String) = activity.homeViewModel.fetchRandomGameTile(p1)
}
