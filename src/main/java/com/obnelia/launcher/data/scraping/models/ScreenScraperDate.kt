package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

/** One release date of a game, per region. */
data class ScreenScraperDate(
    @Json(name = "region") val region: String? = null,
    @Json(name = "text")   val text: String? = null,
)
