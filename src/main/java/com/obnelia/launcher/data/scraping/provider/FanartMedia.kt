/*
 * Describes one fanart image with its source provider, region and dimensions.
 */
package com.obnelia.launcher.data.scraping.provider

data class FanartMedia(
    val id: String,
    val url: String,
    val type: String,
    val region: String?,
    val width: Int,
    val height: Int,
    val providerName: String,
    val isAspectRatioEstimated: Boolean
)
