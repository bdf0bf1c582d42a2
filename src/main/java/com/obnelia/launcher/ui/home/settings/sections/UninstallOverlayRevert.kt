/*
 * Either no revert, or a revert in progress across platformCount platforms.
 */
package com.obnelia.launcher.ui.home.settings.sections

internal sealed interface UninstallOverlayRevert {
    object None : UninstallOverlayRevert

    data class Reverting(val platformCount: Int) : UninstallOverlayRevert
}
