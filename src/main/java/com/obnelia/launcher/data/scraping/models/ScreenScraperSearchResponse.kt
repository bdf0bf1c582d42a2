/*
 * Wraps a search reply under the "response" key, and that value is nullable.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperSearchResponse(
    @Json(name = "response")
    val response: ScreenScraperSearchData?
)
