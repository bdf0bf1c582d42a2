/*
 * Resolves which display a tile's launch should target through the activity's display-preference
 * use case.
 */
package com.obnelia.launcher

import com.obnelia.launcher.domain.usecase.ResolveDisplayPreferenceUseCase
import com.obnelia.launcher.ui.home.GameTile

// region DisplayPreferenceResolver
internal class ResolveLaunchDisplayLoader(
    private val activity: SecondaryDisplayActivity,
    private val gameTile: GameTile,
    private val currentDisplayId: Int,
) {
    /**
     * A null platform id is passed to the use case as an empty string, alongside the tile id and
     * currentDisplayId.
     */
    suspend fun load(): ResolveDisplayPreferenceUseCase.ResolveResult = activity.resolveDisplayPreferenceUseCase(
        gameTile.id,
        gameTile.platformId.orEmpty(),
        currentDisplayId,
    )
}

// endregion
