/*
 * Pairs a base URI string with a list of platform index entries.
 */
package com.obnelia.launcher.data.models.daijishou

data class PlatformIndex(
    val baseUri: String,
    val platformList: List<PlatformIndexEntry>
)
