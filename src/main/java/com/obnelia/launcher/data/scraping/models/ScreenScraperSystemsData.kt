/*
 * Holds the systems list that the API sends under the key "systemes"; it is null when that key is
 * absent.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperSystemsData(
    @Json(name = "systemes") val systems: List<ScreenScraperSystemEntry>? = null
)
