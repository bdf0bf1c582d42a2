/*
 * Pairs a created platform's id with whether that platform is Android.
 */
package com.obnelia.launcher.managers

data class PlatformCreatedEvent(
    val platformId: String,
    val isAndroid: Boolean
)
