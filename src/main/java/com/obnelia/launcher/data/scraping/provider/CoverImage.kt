/*
 * Describes one candidate cover image and its size, format and provenance flags.
 */
package com.obnelia.launcher.data.scraping.provider

/**
 * aspectRatio defaults to width over height, so 600 by 900 gives about 0.667.
 */
data class CoverImage(
    val id: String,
    val url: String,
    val thumbnailUrl: String,
    val width: Int,
    val height: Int,
    val aspectRatio: Float = width.toFloat() / height,
    val isAspectRatioEstimated: Boolean = false,
    val dimensionsDescribeUrl: Boolean = true,
    val userSelectedFormat: Boolean = false,
    val style: String? = null,
    val notes: String? = null
)
