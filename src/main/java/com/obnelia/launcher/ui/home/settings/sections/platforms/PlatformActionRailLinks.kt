/*
 * Result of the rail policy: the first action plus left and right neighbour maps.
 */
package com.obnelia.launcher.ui.home.settings.sections.platforms

internal data class PlatformActionRailLinks<T>(
    val firstAction: T?,
    val leftTargets: Map<T, PlatformActionLeftTarget<T>>,
    val rightTargets: Map<T, T?>,
)
