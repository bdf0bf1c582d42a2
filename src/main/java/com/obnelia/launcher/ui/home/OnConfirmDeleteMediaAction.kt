/*
 * Each invocation runs GameActions.onConfirmDeleteMedia and takes no arguments.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

internal class OnConfirmDeleteMediaAction(
    private val actions: GameActions
) : Function0<Unit> by actions::onConfirmDeleteMedia
