/*
 * Describes a platform logo image: id, plus optional url, width, height and image_id, which @Json
 * renames to imageId.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

data class IgdbPlatformLogo(
    val id: Long,
    val url: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    @Json(name = "image_id")
    val imageId: String? = null
)
