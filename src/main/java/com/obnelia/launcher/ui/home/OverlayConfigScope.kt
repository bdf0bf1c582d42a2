/*
 * Selects overlay settings for a whole platform or one ROM.
 */
package com.obnelia.launcher.ui.home

sealed interface OverlayConfigScope {
    data object Platform : OverlayConfigScope
    data class Game(val romId: String) : OverlayConfigScope
}
