/*
 * Passes each new game index straight to GameActions.onActiveGameIndexChanged, returning nothing.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

internal class OnActiveGameIndexChangedAction(
    private val actions: GameActions
) : Function1<Int, Unit> by actions::onActiveGameIndexChanged
