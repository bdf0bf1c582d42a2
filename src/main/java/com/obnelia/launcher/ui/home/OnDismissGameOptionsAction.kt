/*
 * Each invocation runs GameActions.onDismissGameOptions and takes no arguments.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

internal class OnDismissGameOptionsAction(
    private val actions: GameActions
) : Function0<Unit> by actions::onDismissGameOptions
