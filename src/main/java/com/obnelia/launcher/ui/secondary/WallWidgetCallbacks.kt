/*
 * Declares the handlers a wall widget calls when the user changes its platform preview,
 * background, game or platform foreground, metadata fields or achievements options. Each member is
 * a function-typed property, so an implementation can supply lambdas.
 */
package com.obnelia.launcher.ui.secondary

import com.obnelia.launcher.ui.home.WallGameAchievementsMode
import com.obnelia.launcher.ui.home.WallGameForeground
import com.obnelia.launcher.ui.home.WallPlatformForeground
import com.obnelia.launcher.ui.home.WallPlatformPreviewMode
import com.obnelia.launcher.ui.home.metadata.GameMetadataField

interface WallWidgetCallbacks {
    val onWallPlatformPreviewModeChanged: (WallPlatformPreviewMode) -> Unit
    val onWallPlatformShowBackgroundChanged: (Boolean) -> Unit
    val onWallGameForegroundChanged: (WallGameForeground) -> Unit
    /**
     * Receives the full chosen set of fields on each change, not one added or removed field.
     */
    val onWallGameMetadataFieldsChanged: (Set<GameMetadataField>) -> Unit
    val onWallGameShowAchievementsChanged: (Boolean) -> Unit
    val onWallGameAchievementsModeChanged: (WallGameAchievementsMode) -> Unit
    val onWallPlatformForegroundChanged: (WallPlatformForeground) -> Unit
}
