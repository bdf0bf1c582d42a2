/*
 * Defines the classic, non-retro launcher UI style as a singleton.
 */
package com.obnelia.launcher.ui.designsystem.style

object ClassicLauncherUiStyle : LauncherUiStyle {
    override val isRetro: Boolean = false
}
