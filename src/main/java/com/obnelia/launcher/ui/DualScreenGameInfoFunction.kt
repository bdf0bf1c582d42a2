package com.obnelia.launcher.ui

import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import com.obnelia.launcher.managers.DualScreenManager

/**
 * Both states are read on every call, so the result follows their current values; null only when
 * neither holds a game.
 */
internal class DualScreenGameInfoFunction(private val dualScreenLaunchedGameDelegate: State<DualScreenManager.GameInfo?>, private val dualScreenActiveGameDelegate: State<DualScreenManager.GameInfo?>) : Function2<Composer, Int, DualScreenManager.GameInfo?> {
	// The launched game takes precedence; otherwise fall back to the active game.
	override fun invoke(p1: Composer, p2: Int): DualScreenManager.GameInfo? = dualScreenLaunchedGameDelegate.value ?: dualScreenActiveGameDelegate.value
}
