/*
 * Locates one grid item by index, offset and size along the main axis.
 */
package com.obnelia.launcher.ui.home

internal data class PlatformGridViewportItem(
    val index: Int,
    val mainAxisOffset: Int,
    val mainAxisSize: Int,
)
