/*
 * Builds the launcher's root Compose content by handing the activity's session store, callbacks,
 * coordinator, managers, event bus, factories, registry and view models to MainContent. The
 * instance holds only the activity, so each dependency is read from it when the content is
 * composed, not when this object is built.
 */
package com.obnelia.launcher

import androidx.compose.runtime.Composable
import com.obnelia.launcher.ui.MainContent

internal class MainActivityOnCreateContent(
    private val activity: MainActivity,
) {
    /**
     * Declared as an operator invoke so an instance can be called like a composable lambda, and
     * only from inside a composition.
     */
    @Composable
    operator fun invoke() {
        MainContent(
            slideLayoutEditorSessionStore = activity.slideLayoutEditorSessionStore,
            activityCallbacks = activity.activityCallbacksImpl,
            setupCoordinator = activity.setupCoordinator,
            dualScreenManager = activity.dualScreenManager,
            soundManager = activity.soundManager,
            appEventBus = activity.appEventBus,
            homeActionsFactory = activity.homeActionsFactory,
            homeViewModel = activity.homeViewModel,
            settingsViewModel = activity.settingsViewModel,
            gameOptionsViewModel = activity.gameOptionsViewModel,
            retroAchievementsOverlayViewModel = activity.retroAchievementsOverlayViewModel,
            platformOptionsViewModel = activity.platformOptionsViewModel,
            scrapingViewModel = activity.scrapingViewModel,
            externalAppWidgetHostManager = activity.externalAppWidgetHostManager,
            boardWidgetRegistry = activity.boardWidgetRegistry,
        )
    }
}
