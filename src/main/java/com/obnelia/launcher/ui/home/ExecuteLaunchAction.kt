/*
 * Calling it with a tile and an Int forwards both to GameActions.executeLaunch.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

internal class ExecuteLaunchAction(
    private val actions: GameActions
) : Function2<GameTile, Int, Unit> by actions::executeLaunch
