/*
 * Pairs two display flags: whether the percentage shows and whether the charging bolt shows.
 */
package com.obnelia.launcher.ui.home

data class BatteryIndicatorContent(
    val showsPercentage: Boolean,
    val showsChargingBolt: Boolean
)
