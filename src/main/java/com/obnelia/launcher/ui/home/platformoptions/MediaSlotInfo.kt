/*
 * Holds a slot's own and theme image URIs, and which layer currently wins.
 */
package com.obnelia.launcher.ui.home.platformoptions

data class MediaSlotInfo(
    val mineUri: String? = null,
    val themeUri: String? = null,
    val themeName: String? = null,
    val overrideActive: Boolean = false,
    val effectiveSource: MediaSlotSource = MediaSlotSource.DEFAULT,
)
