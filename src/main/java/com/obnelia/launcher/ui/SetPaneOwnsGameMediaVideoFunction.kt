/*
 * Turns HomeViewModel.setPaneOwnsGameMediaVideo into a two-argument function value that forwards
 * an untyped first argument and a Boolean.
 */
package com.obnelia.launcher.ui

import com.obnelia.launcher.ui.home.viewmodels.HomeViewModel

internal class SetPaneOwnsGameMediaVideoFunction(private val receiver: HomeViewModel) : (Any, Boolean) -> Unit {
	override fun invoke(p1: Any, p2: Boolean) = receiver.setPaneOwnsGameMediaVideo(p1, p2)
}
