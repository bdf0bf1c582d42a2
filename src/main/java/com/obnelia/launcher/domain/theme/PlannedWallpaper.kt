/*
 * Holds two optional paths, primary and secondary; either may be null.
 */
package com.obnelia.launcher.domain.theme

data class PlannedWallpaper(val primaryPath: String?, val secondaryPath: String?)
