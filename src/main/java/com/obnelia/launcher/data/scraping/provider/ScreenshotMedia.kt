/*
 * Holds one screenshot's fields as an immutable value, compared and copied field by field.
 */
package com.obnelia.launcher.data.scraping.provider

data class ScreenshotMedia(
    val id: String,
    val url: String,
    val type: String,
    val region: String?,
    val width: Int,
    val height: Int,
    val providerName: String,
    val isAspectRatioEstimated: Boolean
)
