/*
 * Holds an optional id and a name taken from the JSON key text.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperPublisher(
    @Json(name = "id")
    val id: String? = null,
    @Json(name = "text")
    val name: String? = null,
)
