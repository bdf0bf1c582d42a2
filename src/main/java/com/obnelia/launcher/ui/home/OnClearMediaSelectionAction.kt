/*
 * Each invocation runs GameActions.onClearMediaSelection and takes no arguments.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

internal class OnClearMediaSelectionAction(
    private val actions: GameActions
) : Function0<Unit> by actions::onClearMediaSelection
