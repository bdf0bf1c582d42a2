/*
 * Describes a system by a required "id" string and an optional name read from the "text" key,
 * which defaults to null.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperSystem(
    @Json(name = "id")
    val id: String,
    @Json(name = "text")
    val name: String? = null
)
