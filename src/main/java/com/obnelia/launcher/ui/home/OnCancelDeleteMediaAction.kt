/*
 * Each invocation runs GameActions.onCancelDeleteMedia and takes no arguments.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

internal class OnCancelDeleteMediaAction(
    private val actions: GameActions
) : Function0<Unit> by actions::onCancelDeleteMedia
