/*
 * Describes one media-type toggle: its string resource label, checked state and change callback.
 */
package com.obnelia.launcher.ui.home

internal data class MediaTypeOption(
    val labelRes: Int,
    val checked: Boolean,
    val onCheckedChange: (Boolean) -> Unit
)
