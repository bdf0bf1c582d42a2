/*
 * Lets a String callback refresh games through a fixed PlatformLoadingController, preserving
 * position.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class HomeViewModelHandleCollectionUpdated1(val receiver: PlatformLoadingController): Function1<String, Unit> {
    override fun invoke(p0: String) = receiver.refreshGamesPreservingPosition(p0)
}
