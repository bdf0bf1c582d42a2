/*
 * Each invocation runs GameActions.onDeleteGameCoverArt and takes no arguments.
 */
package com.obnelia.launcher.ui.home

import com.obnelia.launcher.ui.home.actions.GameActions

internal class OnDeleteGameCoverArtAction(
    private val actions: GameActions
) : Function0<Unit> by actions::onDeleteGameCoverArt
