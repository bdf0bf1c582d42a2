/*
 * Holds the widget's counts and volumes; zeros and nulls form the empty default state.
 */
package com.obnelia.launcher.managers

data class SystemStatsWidgetUiState(
    val platformCount: Int = 0,
    val totalGames: Int = 0,
    val internalStorage: SystemStatsStorageVolume? = null,
    val externalStorage: SystemStatsStorageVolume? = null
)
