/*
 * Pairs from and to platform IDs with a navigation direction.
 */
package com.obnelia.launcher.managers

data class PlatformNavigation(
    val fromPlatformId: String,
    val toPlatformId: String,
    val direction: PlatformNavigationDirection
)
