/*
 * Each invocation runs GameActions.onDeleteSelectedMedia and takes no arguments.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

internal class OnDeleteSelectedMediaAction(
    private val actions: GameActions
) : Function0<Unit> by actions::onDeleteSelectedMedia
