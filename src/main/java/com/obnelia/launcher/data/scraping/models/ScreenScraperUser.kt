/*
 * Holds the user record that ScreenScraper returns: ids, level, contribution, thread and
 * download-speed limits, and request counts and quotas. Every value is a nullable string under its
 * JSON key. All properties default to null, so a reply that lacks any key still builds.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ScreenScraperUser(
    @Json(name = "id")                     val id: String? = null,
    @Json(name = "numid")                  val numId: String? = null,
    @Json(name = "niveau")                 val level: String? = null,
    @Json(name = "contribution")           val contribution: String? = null,
    @Json(name = "maxthreads")             val maxThreads: String? = null,
    @Json(name = "maxdownloadspeed")       val maxDownloadSpeed: String? = null,
    @Json(name = "requeststoday")          val requestsToday: String? = null,
    @Json(name = "requestskotoday")        val requestsKoToday: String? = null,
    @Json(name = "maxrequestspermin")      val maxRequestsPerMin: String? = null,
    @Json(name = "maxrequestsperday")      val maxRequestsPerDay: String? = null,
    @Json(name = "maxrequestskoperday")    val maxRequestsKoPerDay: String? = null
)
