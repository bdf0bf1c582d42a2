/*
 * Moshi-mapped asset JSON holding a nullable name and download URL.
 */
package com.obnelia.launcher.data.repositories

import com.squareup.moshi.Json

data class GitHubAsset(
    @Json(name = "name") val name: String?,
    @Json(name = "browser_download_url") val browserDownloadUrl: String?,
)
