/*
 * Moshi model for one media entry: type and url are required strings, the rest are optional
 * strings defaulting to null, with size and checksums kept as text rather than numbers.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperMedia(
    @Json(name = "type") val type: String,
    @Json(name = "parent") val parent: String? = null,
    @Json(name = "url") val url: String,
    @Json(name = "region") val region: String? = null,
    @Json(name = "format") val format: String? = null,
    @Json(name = "crc") val crc: String? = null,
    @Json(name = "md5") val md5: String? = null,
    @Json(name = "sha1") val sha1: String? = null,
    @Json(name = "size") val size: String? = null
)
