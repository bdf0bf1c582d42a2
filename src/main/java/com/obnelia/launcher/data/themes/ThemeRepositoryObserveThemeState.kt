/*
 * Takes the five theme-state lists: selections, platform overrides, overlay sources, game
 * overrides and user overlays. Its body is empty.
 */
package com.obnelia.launcher.data.themes

import com.obnelia.launcher.data.entities.GameOverlayOverride
import com.obnelia.launcher.data.entities.OverlayPlatformSource
import com.obnelia.launcher.data.entities.ThemeComponentSelection
import com.obnelia.launcher.data.entities.ThemePlatformOverride
import com.obnelia.launcher.data.entities.UserOverlay

private class ThemeRepositoryObserveThemeState {
    // The values are ignored; only the emission itself matters.
    suspend operator fun invoke(
        components: List<ThemeComponentSelection>,
        platformOverrides: List<ThemePlatformOverride>,
        platformSources: List<OverlayPlatformSource>,
        gameOverrides: List<GameOverlayOverride>,
        userOverlays: List<UserOverlay>,
    ) {
    }
}
