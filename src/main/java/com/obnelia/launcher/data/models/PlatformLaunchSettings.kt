/*
 * Groups launch options: both strings are nullable and cover spin defaults to off.
 */
package com.obnelia.launcher.data.models

data class PlatformLaunchSettings(
    val launchAnimationStyle: String?,
    val introVideoUri: String?,
    val coverSpinEnabled: Boolean = false
)
