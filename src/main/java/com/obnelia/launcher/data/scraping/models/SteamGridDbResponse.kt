/*
 * Wraps a SteamGridDB reply as a success flag plus an optional payload of type T.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SteamGridDbResponse<T>(
    @Json(name = "success") val success: Boolean,
    @Json(name = "data")    val data: T?
)
