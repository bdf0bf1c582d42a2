/*
 * Holds one platform with an optional name and logo; @Json maps the platform_logo key.
 */
package com.obnelia.launcher.data.scraping.models

import com.squareup.moshi.Json

data class IgdbPlatform(
    val id: Long,
    val name: String? = null,
    @Json(name = "platform_logo")
    val platformLogo: IgdbPlatformLogo? = null
)
