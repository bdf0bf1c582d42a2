/*
 * Immutable record of one external media location, holding its latest scan outcome and a switch
 * for each media kind.
 */
package com.obnelia.launcher.data.entities

/**
 * createdAt defaults to wall-clock milliseconds at construction, and every enable flag defaults to
 * true.
 */
data class ExternalMediaSource(
    val id: String,
    val frontendId: ExternalFrontendId,
    val type: ExternalSourceType,
    val treeUri: String,
    val displayPath: String,
    val platformId: String? = null,
    val isActive: Boolean = true,
    val createdAt: Long = System.currentTimeMillis(),
    val lastScanAt: Long? = null,
    val lastScanStatus: ExternalScanStatus? = null,
    val lastScanSummaryJson: String? = null,
    val enableCovers: Boolean = true,
    val enableScreenshots: Boolean = true,
    val enableFanart: Boolean = true,
    val enableLogos: Boolean = true,
    val enableVideos: Boolean = true,
)
