package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

/**
 * The `include` block of a TheGamesDB games response: one image block per requested kind.
 */
data class TheGamesDbInclude(
    @Json(name = "boxart")      val boxart: TheGamesDbBoxartInclude? = null,
    @Json(name = "fanart")      val fanart: TheGamesDbImageInclude? = null,
    @Json(name = "banner")      val banner: TheGamesDbImageInclude? = null,
    @Json(name = "screenshot")  val screenshot: TheGamesDbImageInclude? = null,
    @Json(name = "clearlogo")   val clearlogo: TheGamesDbImageInclude? = null,
    @Json(name = "titlescreen") val titlescreen: TheGamesDbImageInclude? = null,
)
