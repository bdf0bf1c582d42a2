package com.obnelia.launcher.domain.usecase

/**
 * Summary of syncing one external media source: its per-platform results and the total
 * item count.
 */
data class ExternalMediaSyncResult(
    val sourceId: String,
    val platformResults: List<ExternalPlatformSyncResult>,
    val totalItems: Int,
)
