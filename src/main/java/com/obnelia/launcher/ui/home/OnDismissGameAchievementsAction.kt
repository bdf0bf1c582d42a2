/*
 * A no-argument callable whose every invocation runs
 * RetroAchievementsOverlayActions.onDismissGameAchievements on the given instance.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.RetroAchievementsOverlayActions

internal class OnDismissGameAchievementsAction(
    private val actions: RetroAchievementsOverlayActions
) : Function0<Unit> by actions::onDismissGameAchievements
