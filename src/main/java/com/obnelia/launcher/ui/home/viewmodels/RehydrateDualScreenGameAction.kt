/*
 * Lists two possible actions: clearing or publishing the active game.
 */
package com.obnelia.launcher.ui.home.viewmodels

enum class RehydrateDualScreenGameAction {
    ClearActiveGame,
    PublishActiveGame,
}
