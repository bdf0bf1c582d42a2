/*
 * Immutable record that ties one media URI to a ROM and a platform, with optional size and
 * provider.
 */
package com.obnelia.launcher.data.entities

/**
 * Unlike ExternalMediaSource, isActive defaults to false here, and sortOrder defaults to zero.
 */
data class GameMedia(
    val id: String,
    val romId: String,
    val platformId: String,
    val mediaType: MediaType,
    val uri: String,
    val source: MediaSource,
    val externalSourceId: String? = null,
    val isActive: Boolean = false,
    val sortOrder: Int = 0,
    val width: Int? = null,
    val height: Int? = null,
    val providerName: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
)
