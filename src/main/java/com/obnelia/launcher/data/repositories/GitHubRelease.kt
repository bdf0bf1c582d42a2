/*
 * Moshi-mapped release JSON with a required tag_name, nullable name and body, and GitHubAsset
 * entries.
 */
package com.obnelia.launcher.data.repositories

import com.squareup.moshi.Json

data class GitHubRelease(
    @Json(name = "tag_name") val tagName: String,
    @Json(name = "name") val name: String?,
    @Json(name = "body") val body: String?,
    @Json(name = "assets") val assets: List<GitHubAsset> = emptyList(),
)
