package com.obnelia.launcher.ui.designsystem.style

/**
 * The UI style used for [com.obnelia.launcher.ui.theme.AccentStyle.Retro].
 */
object RetroLauncherUiStyle : LauncherUiStyle {
    /**
     * Marks this style as Retro; launcherUiStyleFor returns it for AccentStyle.Retro.
     */
    override val isRetro: Boolean = true
}
