/*
 * Volume state that defaults to hidden with an empty list of rows.
 */
package com.obnelia.launcher.ui.home

data class VolumeState(
    val isVisible: Boolean = false,
    val rows: List<VolumeRow> = emptyList(),
)
