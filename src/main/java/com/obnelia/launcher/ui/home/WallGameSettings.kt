package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.metadata.GameMetadataField

/**
 * Live, resolved view settings for the wall/game view, hoisted out of Compose so [WallGameContent]
 * stays a pure function of its inputs.
 */
data class WallGameSettings(
    val foreground: WallGameForeground = WallGameForeground.Logo,
    val showAchievements: Boolean = true,
    val achievementsMode: WallGameAchievementsMode = WallGameAchievementsMode.BaseSet,
    val metadataFields: Set<GameMetadataField> = emptySet(),
) {
    /**
     * Computed on each read; empty by default, so no metadata until a field is chosen.
     */
    val showsAnyMetadata: Boolean get() = metadataFields.isNotEmpty()
}
