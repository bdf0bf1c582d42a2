/*
 * Pairs two flags that together decide how the platform grid scrolls.
 */
package com.obnelia.launcher.ui.home

internal data class PlatformGridScrollMode(
    val rapidNavigation: Boolean,
    val useInstantScroll: Boolean,
)
