/*
 * One volume row: its screen, current and maximum levels, and active flag.
 */
package com.obnelia.launcher.ui.home

data class VolumeRow(
    val screen: VolumeScreen,
    val currentVolume: Int,
    val maxVolume: Int,
    val isActive: Boolean,
)
