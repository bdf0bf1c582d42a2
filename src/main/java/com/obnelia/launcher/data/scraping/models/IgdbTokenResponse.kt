package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

/** Twitch OAuth client-credentials token; expiresIn is in seconds. */
data class IgdbTokenResponse(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "expires_in") val expiresIn: Long,
    @Json(name = "token_type") val tokenType: String? = null
)
