package com.obnelia.launcher.ui.designsystem.style

/**
 * isRetro is the only member, so implementations differ to callers only by this flag.
 */
interface LauncherUiStyle {
    val isRetro: Boolean
}
