/*
 * An IOException that carries the theme id and both the required and the current app version.
 */
package com.obnelia.launcher.data.themes

import java.io.IOException

class ThemeIncompatibleAppVersionException(
    val themeId: String,
    val minAppVersion: String,
    val currentAppVersion: String,
) : IOException(
    "Theme '$themeId' requires app version $minAppVersion (current $currentAppVersion)",
)
