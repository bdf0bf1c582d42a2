/*
 * Exposes refreshGamesPreservingPosition on a fixed PlatformLoadingController as a function taking
 * a String.
 */
package com.obnelia.launcher.ui.home.viewmodels

internal class HomeViewModelHandleCollectionGamesChanged2(val receiver: PlatformLoadingController): Function1<String, Unit> {
    override fun invoke(p0: String) = receiver.refreshGamesPreservingPosition(p0)
}
