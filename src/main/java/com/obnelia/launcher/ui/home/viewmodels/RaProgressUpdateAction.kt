/*
 * Turns the callbacks' updateActiveGameInDualScreenManager call into a plain no-argument function.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class RaProgressUpdateAction(
    private val controller: PlatformLoadingController.Callbacks,
) : () -> Unit {
    override fun invoke() {
        controller.updateActiveGameInDualScreenManager()
    }
}
